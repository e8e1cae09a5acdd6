/*
 * Filled by refreshGraph. points is final but mutable, so series are built by adding to it; color
 * takes an ARGB int such as Color.RED.
 */
package app.hearing.model;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * One line of the hearing graph: points (x = frequency in Hz, y = level in dB), the line colour,
 * and which ear it shows. The left ear is drawn with X markers, the right ear with O markers.
 */
public final class GraphSeries {
    public final ArrayList<Point> points = new ArrayList<>();
    public int color;
    public boolean leftEar;
}

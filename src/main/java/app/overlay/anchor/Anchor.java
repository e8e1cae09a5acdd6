/*
 * Gives a target's bounding rectangle and center point for overlay shapes.
 */
package app.overlay.anchor;

import android.graphics.Point;
import android.graphics.Rect;

public interface Anchor {
    Rect getBounds();
    Point getCenter();
}

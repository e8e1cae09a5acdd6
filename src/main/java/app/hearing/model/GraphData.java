/*
 * A mutable holder whose eleven fields all start at 0; bindEar and readEar touch them in
 * declaration order.
 */
package app.hearing.model;

/**
 * Hearing levels (dB) of one ear at the eleven frequencies from 125 to 8000 Hz. The field names
 * match the UserProfile columns left_freqN / right_freqN.
 */
public final class GraphData {
    public int freq125;
    public int freq250;
    public int freq500;
    public int freq750;
    public int freq1000;
    public int freq1500;
    public int freq2000;
    public int freq3000;
    public int freq4000;
    public int freq6000;
    public int freq8000;
}

/*
 * A mutable holder for two ints, both 0 when built with no arguments.
 */
package app.hearing.audio;

public final class IntPair {
    public int first;
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public IntPair() {
        this.first = 0;
        this.second = 0;
    }
}

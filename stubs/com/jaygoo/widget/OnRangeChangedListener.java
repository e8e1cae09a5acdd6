/*
 * Stand-in for the range seek bar library's change listener (com.jaygoo RangeSeekBar), written from
 * its callers (app/audio/tuning/*, app/dallalin/NoiseLevelSeekListener).
 */
package com.jaygoo.widget;

/**
 * Told about a bar's value changes and the start and end of each drag.
 */
public interface OnRangeChangedListener {
    /**
     * leftValue is the thumb's value; rightValue is the bar's maximum (the bar has one thumb).
     * isFromUser is true while the user drags, false when the code sets the progress.
     */
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}

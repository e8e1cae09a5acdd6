/*
 * Stand-in for the RangeSeekBar library's thumb (com.jaygoo.widget.SeekBar), written from its
 * callers (app/audio/tuning/*, app/dallalin/*): no registry serves that library.
 */
package com.jaygoo.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.text.DecimalFormat;

/**
 * The draggable thumb of a {@link RangeSeekBar}: it keeps its position as a fraction of the bar
 * and draws itself with the indicator text on it.
 */
public class SeekBar {
    final RangeSeekBar rangeSeekBar;
    /** Position along the bar, 0 at the minimum and 1 at the maximum. */
    float currPercent;
    String userText;
    DecimalFormat indicatorTextDecimalFormat;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();

    SeekBar(RangeSeekBar rangeSeekBar) {
        this.rangeSeekBar = rangeSeekBar;
    }

    /** The thumb's value between the bar's minimum and maximum. */
    public float getProgress() {
        float range = rangeSeekBar.maxProgress - rangeSeekBar.minProgress;
        return rangeSeekBar.minProgress + range * currPercent;
    }

    void slide(float percent) {
        currPercent = Math.max(0f, Math.min(1f, percent));
    }

    /** The text set by the code, else the value (through the decimal format when one is set). */
    String indicatorText() {
        if (userText != null && userText.length() > 0) {
            return userText;
        }
        if (indicatorTextDecimalFormat != null) {
            return indicatorTextDecimalFormat.format(getProgress());
        }
        return String.valueOf(getProgress());
    }

    void draw(Canvas canvas, float cx, float cy, float radius, int color, int textColor, float textSize) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, radius, paint);
        String text = indicatorText();
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, cx - textBounds.exactCenterX(), cy - textBounds.exactCenterY(), paint);
    }
}

/*
 * Stand-in for the RangeSeekBar library's vertical bar (com.jaygoo.widget.VerticalRangeSeekBar),
 * written from its callers (app/audio/tuning/*, app/dallalin/HomeFragment): no registry serves
 * that library.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same bar standing upright: the minimum at the bottom, the maximum at the top.
 */
public class VerticalRangeSeekBar extends RangeSeekBar {

    public VerticalRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void layoutTrack(int w, int h) {
        startY = h - getPaddingBottom() - thumbRadius;
        endY = getPaddingTop() + thumbRadius;
        startX = endX = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int thickness = (int) Math.ceil(thumbRadius * 2) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(thickness, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}

/*
 * Stand-in for the RangeSeekBar library (com.jaygoo.widget.RangeSeekBar), written from its callers
 * (app/audio/tuning/*, app/dallalin/SettingsFragment, HomeFragment): no registry serves that
 * library. One thumb; range 0..100; no custom XML attributes.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;


/**
 * A horizontal bar drawn with a track, the progress up to the thumb, and the thumb with its
 * indicator text. The user drags the thumb; the listener hears every change and the start and
 * end of each drag.
 */
public class RangeSeekBar extends View {
    float minProgress = 0f;
    float maxProgress = 100f;
    final SeekBar leftSB = new SeekBar(this);
    private OnRangeChangedListener callback;
    private boolean tracking;

    protected final float thumbRadius;
    private final float trackWidth;
    private final float textSize;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final int TRACK_COLOR = 0xFFD7D7D7;
    private static final int PROGRESS_COLOR = 0xFF1E88E5;
    private static final int TEXT_COLOR = 0xFFFFFFFF;

    /** The ends of the track in view coordinates: start is the minimum, end the maximum. */
    protected float startX, startY, endX, endY;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        // The library reads its own XML attributes from attrs, such as rsb_min, rsb_max, rsb_mode
        // and its colours. This stub passes attrs only to View, so the bar always runs from 0 to
        // 100 with one thumb and fixed colours, whatever the layout sets.
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 13 * density;
        trackWidth = 4 * density;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(trackWidth);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        callback = listener;
    }

    /** The one thumb of this bar. */
    public SeekBar getLeftSeekBar() {
        return leftSB;
    }

    /**
     * Moves the thumb to value (kept within the range) and tells the listener, not from the user.
     */
    public void setProgress(float value) {
        leftSB.slide((value - minProgress) / (maxProgress - minProgress));
        invalidate();
        if (callback != null) {
            callback.onRangeChanged(this, leftSB.getProgress(), maxProgress, false);
        }
    }

    /** Text shown on the thumb instead of its value. */
    public void setIndicatorText(String text) {
        leftSB.userText = text;
        invalidate();
    }

    /** Shows the value through this DecimalFormat pattern, for example "0". */
    public void setIndicatorTextDecimalFormat(String formatPattern) {
        leftSB.indicatorTextDecimalFormat = new DecimalFormat(formatPattern);
        invalidate();
    }

    /** Places the track across the middle, leaving room for the thumb at both ends. */
    protected void layoutTrack(int w, int h) {
        startX = getPaddingLeft() + thumbRadius;
        endX = w - getPaddingRight() - thumbRadius;
        startY = endY = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int thickness = (int) Math.ceil(thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(thickness, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutTrack(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float thumbX = startX + (endX - startX) * leftSB.currPercent;
        float thumbY = startY + (endY - startY) * leftSB.currPercent;
        trackPaint.setColor(TRACK_COLOR);
        canvas.drawLine(startX, startY, endX, endY, trackPaint);
        trackPaint.setColor(PROGRESS_COLOR);
        canvas.drawLine(startX, startY, thumbX, thumbY, trackPaint);
        leftSB.draw(canvas, thumbX, thumbY, thumbRadius, PROGRESS_COLOR, TEXT_COLOR, textSize);
    }

    /** The point's position along the track, 0 at the start and 1 at the end (not clamped). */
    private float percentAt(float x, float y) {
        float dx = endX - startX;
        float dy = endY - startY;
        float lengthSquared = dx * dx + dy * dy;
        if (lengthSquared == 0f) {
            return 0f;
        }
        return ((x - startX) * dx + (y - startY) * dy) / lengthSquared;
    }

    private boolean hitsThumb(float x, float y) {
        float thumbX = startX + (endX - startX) * leftSB.currPercent;
        float thumbY = startY + (endY - startY) * leftSB.currPercent;
        float dx = x - thumbX;
        float dy = y - thumbY;
        float reach = thumbRadius * 1.5f;
        return dx * dx + dy * dy <= reach * reach;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!hitsThumb(event.getX(), event.getY())) {
                    return false;
                }
                tracking = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (callback != null) {
                    callback.onStartTrackingTouch(this, true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    return false;
                }
                leftSB.slide(percentAt(event.getX(), event.getY()));
                invalidate();
                if (callback != null) {
                    callback.onRangeChanged(this, leftSB.getProgress(), maxProgress, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!tracking) {
                    return false;
                }
                tracking = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (callback != null) {
                    callback.onStopTrackingTouch(this, true);
                }
                return true;
            default:
                return tracking;
        }
    }
}

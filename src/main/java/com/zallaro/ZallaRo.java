/*
 * Draws a looping ring loader. onSizeChanged builds a full-circle arc path and caches its length.
 * An endlessly repeating ValueAnimator moves progress from 0 to 2 through RateInterpolator, and
 * each update stores progress and invalidates, so onDraw cuts colored stretches of that path with
 * PathMeasure. Below progress 1 one growing arc is drawn; from 1 to 2 up to three arcs chase each
 * other. The animator runs while the view is attached and is canceled on detach.
 */
package com.zallaro;

import app.res.R;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

public class ZallaRo extends View {

   public Paint paint;
   public Path path;
   public PathMeasure pathMeasure;

   public int duration = 2000;
   public float progress = 0.0f;
   // progress 小于此值时只画第一段
   public float roundThreshold = 1f;
   /**
    * Works out to 1.21, which is 0.21 past the first lap: from here the second arc's tail starts
    * to move and the third arc starts to grow.
    */
   public float firstSegmentEnd = 2 * 0.605f;
   /**
    * Works out to 1.42, where currentProgress is 0.42: from here the third arc's tail also moves,
    * until progress 2.
    */
   public float thirdSegmentEnd = 2 * 0.71f;

   public int firstColor = Color.WHITE;
   public int secondColor = Color.BLUE;
   public int thirdColor = Color.YELLOW;

   public float strokeWidth = 15;
   public int startAngle = -90; // degrees

   public float firstRoundRate = 0.45f; // how much time shall take of first circle

   public RectF arcBounds;
   public float pathLength;
   public ValueAnimator animator;

   public ZallaRo(Context context) {
      this(context, null);
   }

   public ZallaRo(Context context, AttributeSet attrs) {
      this(context, attrs, -1);
   }

   /**
    * Field defaults are assigned after super() returns and before loadAttributes, so styled
    * attributes override them; initialize must come after loadAttributes because paint and
    * animator copy strokeWidth, duration and firstRoundRate only when created.
    */
   public ZallaRo(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      loadAttributes(context, attrs);
      initialize();
   }

   public final void loadAttributes(Context context, AttributeSet attrs) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZallaRo);
      duration = a.getInteger(R.styleable.ZallaRo_mclv_duration, duration);
      firstColor = a.getColor(R.styleable.ZallaRo_mclv_first_color, firstColor);
      secondColor = a.getColor(R.styleable.ZallaRo_mclv_second_color, secondColor);
      thirdColor = a.getColor(R.styleable.ZallaRo_mclv_three_color, thirdColor);
      firstRoundRate = a.getFloat(R.styleable.ZallaRo_mclv_rate_first_round,
            firstRoundRate);
      strokeWidth = a.getDimension(R.styleable.ZallaRo_mclv_stroke_width, strokeWidth);
      startAngle = a.getInt(R.styleable.ZallaRo_mclv_start_angle, startAngle);
      a.recycle();
   }

   public ZallaRo(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      loadAttributes(context, attrs);
      initialize();
   }

   public void initialize() {
      arcBounds = new RectF();
      paint = new Paint();
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(Color.WHITE);
      paint.setStrokeWidth(strokeWidth);
      paint.setStrokeCap(Paint.Cap.ROUND);
      paint.setAntiAlias(true);
      path = new Path();
      pathMeasure = new PathMeasure();
      // Values from 0 to 1 are the first lap and 1 to 2 the chasing arcs; each repeat starts again
      // at 0.
      animator = ValueAnimator.ofFloat(0, 2.0f).setDuration(duration);
      animator.setRepeatCount(ObjectAnimator.INFINITE);
      animator.setInterpolator(new RateInterpolator(firstRoundRate));
      animator.addUpdateListener(updateListener);
   }

   // 前 rate 的时间走完 0-0.5，剩余时间走完 0.5-1
   public class RateInterpolator implements Interpolator {
      public float rate;

      public RateInterpolator(float rate) {
         this.rate = rate;
      }

      /**
       * Piecewise linear: the first rate of the time covers output 0 to 0.5, the rest covers 0.5
       * to 1. With rate 0.45 and the default 2000 ms, progress 0 to 1 takes 900 ms. rate must lie
       * strictly between 0 and 1, or a branch divides by zero.
       */
      @Override
      public float getInterpolation(float v) {
         if (v < rate) {
            return 0.5f / rate * v;
         } else {
            float scale = 0.5f / (1.0f - rate);
            return (1.0f - scale) + v * scale;
         }
      }
   }

   @Override
   public void onAttachedToWindow() {
      super.onAttachedToWindow();
      animator.start();
   }

   @Override
   public void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // Canceling stops update callbacks, so the view is no longer invalidated once detached; the
      // next attach calls start again, which begins at progress 0.
      if (animator != null && animator.isStarted()) {
         animator.cancel();
      }
   }

   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if (progress >= roundThreshold) {
         // currentProgress runs from 0 to 1 over the second half, and the branches split it at
         // 0.21 and 0.42.
         float currentProgress = progress - roundThreshold;
         if (progress < firstSegmentEnd) {
            // 画第二段，从起点开始增长
            float overProgress = clamp(currentProgress, 0.6f);
            paint.setColor(secondColor);
            float overLength = overProgress * pathLength;
            Path objPath1 = new Path();
            pathMeasure.getSegment(0, overLength, objPath1, true);
            canvas.drawPath(objPath1, paint);
         } else if (progress < thirdSegmentEnd) {
            float overProgress = clamp(currentProgress, (float) 0.6);
            float startProgress = clamp(currentProgress, 0.7f);
            // 画第二段
            paint.setColor(secondColor);
            // computeRange(0.3, x) equals 1 - (1 - x) / 0.7, so at currentProgress 0.21 the tail
            // starts at 0, matching the previous branch, and it meets the head at currentProgress
            // 0.7, leaving the second arc empty.
            float startLength = computeRange(0.3f, startProgress) * pathLength;
            float overLength = overProgress * pathLength;
            Path objPath1 = new Path();
            pathMeasure.getSegment(startLength, overLength, objPath1, true);
            canvas.drawPath(objPath1, paint);
            float overProgressSec = clamp(currentProgress, 0.95f);
            // 画第三段，从起点开始增长
            paint.setColor(thirdColor);
            // 0.22105263 times 0.95 is about 0.21, so the third arc has zero length when this
            // branch begins and covers the full ring at currentProgress 0.95.
            float overLengthSec = computeRange(0.22105263f, overProgressSec) * pathLength;
            Path objPath2 = new Path();
            pathMeasure.getSegment(0, overLengthSec, objPath2, true);
            canvas.drawPath(objPath2, paint);
         } else {
            float overProgress = clamp(currentProgress, (float) 0.6);
            float startProgress = clamp(currentProgress, 0.7f);
            // 画第二段
            paint.setColor(secondColor);
            float startLength = computeRange(0.3f, startProgress) * pathLength;
            float overLength = overProgress * pathLength;
            Path objPath1 = new Path();
            pathMeasure.getSegment(startLength, overLength, objPath1, true);
            canvas.drawPath(objPath1, paint);
            float overProgressSec = clamp(currentProgress, 0.95f);
            // 画第三段
            paint.setColor(thirdColor);
            // This is 0 at currentProgress 0.42, where this branch begins, and 1 at
            // currentProgress 1, so the third arc's tail sweeps over the whole path by the end of
            // the cycle.
            float startLengthSec = computeRange(0.42f, currentProgress) * pathLength;
            float overLengthSec = computeRange(0.22105263f, overProgressSec) * pathLength;
            Path objPath2 = new Path();
            pathMeasure.getSegment(startLengthSec, overLengthSec, objPath2, true);
            canvas.drawPath(objPath2, paint);
         }
         // Drawn last, so the first arc stays on top where strokes overlap; it is empty once
         // currentProgress reaches 0.6.
         paint.setColor(firstColor);
         // 画第一段，从当前位置到终点
         float overProgress = clamp(currentProgress, 0.6f);
         float length = pathLength;
         float startLength = overProgress * length;
         Path objPath3 = new Path();
         pathMeasure.getSegment(startLength, length, objPath3, true);
         canvas.drawPath(objPath3, paint);
      } else {
         // 第一圈，只画第一段
         paint.setColor(Color.WHITE);
         // 长度比例为 0.5 * progress * (3 - progress)
         float k = 0.5f;
         // Example: progress 0.5 gives 0.625 of the ring; progress 1 gives exactly 1, which
         // matches the full first arc of the next branch.
         float k2 = progress * k * (3 - progress);
         float end = k2 * pathLength;
         Path objPath1 = new Path();
         pathMeasure.getSegment(0, end, objPath1, true);
         canvas.drawPath(objPath1, paint);
      }
   }

   @Override
   public void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      path.reset();
      float radius = strokeWidth / 2;
      float paddingLeft = getPaddingLeft();
      float paddingRight = getPaddingRight();
      float paddingTop = getPaddingTop();
      float paddingBottom = getPaddingBottom();
      // The shorter side sets the circle and the extra length of the longer side is split evenly.
      // Example: w 200, h 100, stroke 15 and no padding give bounds 57.5, 7.5, 142.5, 92.5, an 85
      // by 85 square.
      if (w > h) {
         float inset = (w - h) / 2.0f;
         float left = paddingLeft + radius + inset;
         float top = paddingTop + radius;
         float right = w - radius - paddingRight - inset;
         float bottom = h - radius - paddingBottom;
         arcBounds.set(left, top, right, bottom);
      } else {
         float inset = (h - w) / 2.0f;
         float left = paddingLeft + radius;
         float top = paddingTop + radius + inset;
         float right = w - radius - paddingRight;
         float bottom = h - radius - paddingBottom - inset;
         arcBounds.set(left, top, right, bottom);
      }
      // The reset above stops repeated size changes from stacking arcs; the full 360-degree sweep
      // makes pathLength the circumference that onDraw scales by.
      path.addArc(arcBounds, startAngle, 360);
      pathMeasure.setPath(path, true);
      pathLength = pathMeasure.getLength();
   }

   /**
    * Returns value / maxValue capped at 1 with no lower bound; clamp(0.3, 0.6) gives 0.5.
    */
   public float clamp(float value, float maxValue) {
      float progress = value / maxValue;
      return progress > 1.0f ? 1.0f : progress;
   }

   /**
    * Linear map that sends rate to 0 and 1 to 1; inputs below rate give negative results.
    */
   public float computeRange(float rate, float value) {
      // f(x) = k * x + b
      float k = 1.0f / (1.0f - rate);
      float b = 1 - k;
      return k * value + b;
   }

   /**
    * A field initializer, so it is set before the constructor bodies call initialize to register
    * it.
    */
   public ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
         progress = (float) animation.getAnimatedValue();
         ZallaRo.this.invalidate();
      }
   };
}

/*
 * Stand-in for the showcase overlay library's view and its builder (MaterialShowcaseView), written
 * from its callers (MainActivity.showTutorialOverlays, app/dallalin/HintShowcaseAction): no registry
 * serves that library. It draws with the project's app.overlay shapes and anchor.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.overlay.anchor.ViewAnchor;
import app.overlay.shape.CircleShape;
import app.overlay.shape.NullShape;
import app.overlay.shape.RectShape;
import app.overlay.shape.Shape;

/**
 * A dimmed layer over the whole window with a hole around the target view, the content text next
 * to the hole and a dismiss text that closes it. It goes on the activity's decor view.
 */
public class MaterialShowcaseView extends FrameLayout implements View.OnClickListener {
    private static final int MASK_COLOUR = 0xCC000000;
    private static final int DISMISS_COLOUR = 0xFFFFC107;

    /** Told when this showcase appears and when it is dismissed. */
    public final List<IShowcaseListener> listeners = new ArrayList<>();
    /** The sequence that showed this showcase, told when it is dismissed. */
    MaterialShowcaseSequence sequence;

    private ViewAnchor target;
    private Shape shape;
    private final int shapePadding;
    private long delay;
    private boolean dismissOnTouch;
    private boolean targetTouchable;

    private final LinearLayout contentBox;
    private final TextView contentTextView;
    private final TextView dismissButton;
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Bitmap bitmap;
    private Canvas bitmapCanvas;

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        // Hidden (and not touchable) until its delay has passed.
        setVisibility(INVISIBLE);
        float density = getResources().getDisplayMetrics().density;
        shapePadding = (int) (10 * density);
        eraser.setColor(Color.WHITE);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        int padding = (int) (24 * density);
        contentBox = new LinearLayout(context);
        contentBox.setOrientation(LinearLayout.VERTICAL);
        contentBox.setPadding(padding, padding, padding, padding);
        contentTextView = new TextView(context);
        contentTextView.setTextColor(Color.WHITE);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        dismissButton = new TextView(context);
        dismissButton.setTextColor(DISMISS_COLOUR);
        dismissButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        dismissButton.setTypeface(Typeface.DEFAULT_BOLD);
        dismissButton.setPadding(0, padding / 2, 0, padding / 2);
        dismissButton.setVisibility(GONE);
        dismissButton.setOnClickListener(this);
        contentBox.addView(contentTextView);
        contentBox.addView(dismissButton);
        addView(contentBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void setTarget(View view) {
        target = new ViewAnchor(view);
    }

    private void setContentText(CharSequence text) {
        contentTextView.setText(text);
    }

    private void setDismissText(CharSequence text) {
        dismissButton.setText(text);
        dismissButton.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    private void setDelay(long delayInMillis) {
        delay = delayInMillis;
    }

    void setConfig(ShowcaseConfig config) {
        // Takes only the delay, while the library's setConfig also applies the config's colours,
        // shape and shape padding.
        setDelay(config.getDelay());
    }

    /**
     * Puts this showcase over the activity's window; it appears (and its listeners hear of it)
     * after its delay.
     */
    public boolean show(Activity activity) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getParent() == null) {
                    return;
                }
                // The target may have moved since the showcase was added.
                requestLayout();
                invalidate();
                // Appears at once, without the fade-in the library plays by default.
                setVisibility(VISIBLE);
                for (IShowcaseListener listener : new ArrayList<>(listeners)) {
                    listener.onShowcaseDisplayed(MaterialShowcaseView.this);
                }
            }
        }, delay);
        // Always true, unlike the library, which gives false for a single-use showcase that has
        // been shown before.
        return true;
    }

    /** Takes this showcase off the window and tells its listeners and its sequence. */
    public void hide() {
        handler.removeCallbacksAndMessages(null);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        // Removed at once, while the library fades the layer out first by default.
        parent.removeView(this);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        for (IShowcaseListener listener : new ArrayList<>(listeners)) {
            listener.onShowcaseDismissed(this);
        }
        if (sequence != null) {
            sequence.onItemDismissed(this);
        }
    }

    @Override
    public void onClick(View v) {
        hide();
    }

    /** The target's bounds in this view's coordinates. */
    private Rect targetBounds() {
        Rect bounds = target.getBounds();
        int[] location = new int[2];
        getLocationInWindow(location);
        bounds.offset(-location[0], -location[1]);
        return bounds;
    }

    private Point targetCenter() {
        Point center = target.getCenter();
        int[] location = new int[2];
        getLocationInWindow(location);
        center.offset(-location[0], -location[1]);
        return center;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The text goes below the hole when the target is in the upper half, else above it.
        int height = bottom - top;
        int boxHeight = contentBox.getMeasuredHeight();
        int boxTop = (height - boxHeight) / 2;
        if (target != null) {
            Rect bounds = targetBounds();
            int halfHole = shape instanceof CircleShape
                    ? ((CircleShape) shape).radius + shapePadding
                    : bounds.height() / 2 + shapePadding;
            if (bounds.centerY() < height / 2) {
                boxTop = Math.min(bounds.centerY() + halfHole, height - boxHeight);
            } else {
                boxTop = Math.max(bounds.centerY() - halfHole - boxHeight, 0);
            }
        }
        contentBox.layout(contentBox.getLeft(), boxTop, contentBox.getRight(), boxTop + boxHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
        }
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        bitmapCanvas.drawColor(MASK_COLOUR);
        if (target != null && shape != null) {
            shape.updateBounds(target);
            Point center = targetCenter();
            shape.draw(bitmapCanvas, eraser, center.x, center.y);
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    /**
     * The layer takes every touch, except touches on the target when that is touchable. With
     * dismissOnTouch, lifting the finger anywhere else dismisses it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (targetTouchable && target != null
                && targetBounds().contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        // Dismisses only when the finger lifts; the library dismisses on the first touch event it
        // gets.
        if (dismissOnTouch && event.getActionMasked() == MotionEvent.ACTION_UP) {
            hide();
        }
        return true;
    }

    /**
     * Builds a showcase for an activity.
     */
    public static class Builder {
        public final MaterialShowcaseView showcaseView;
        public final Activity activity;
        private boolean rectangle;

        public Builder(Activity activity) {
            this.activity = activity;
            this.showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.setTarget(target);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.setContentText(text);
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            showcaseView.setDismissText(text);
            return this;
        }

        public Builder setDelay(int delayInMillis) {
            showcaseView.setDelay(delayInMillis);
            return this;
        }

        /** Whether a touch outside the dismiss text dismisses the showcase (default false). */
        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcaseView.dismissOnTouch = dismissOnTouch;
            return this;
        }

        /** Whether touches on the target go through to it (default false). */
        public Builder setTargetTouchable(boolean targetTouchable) {
            showcaseView.targetTouchable = targetTouchable;
            return this;
        }

        /** A rectangular hole the size of the target instead of a circle around it. */
        public Builder withRectangleShape() {
            rectangle = true;
            return this;
        }

        public MaterialShowcaseView build() {
            MaterialShowcaseView view = showcaseView;
            if (view.target == null) {
                view.shape = new NullShape();
            } else if (rectangle) {
                view.shape = new RectShape(view.target.getBounds(), false);
            } else {
                view.shape = new CircleShape(view.target);
            }
            view.shape.setExtraRadius(view.shapePadding);
            return view;
        }
    }
}

/*
 * Draws a rectangle centered on a given point, kept as bounds around the origin that draw shifts
 * by the position and widens by extraRadius on each side. Width and height come from a Rect or,
 * with autoSize, from an anchor's bounds. updateRect must run after they change, since draw reads
 * only bounds.
 */
package app.overlay.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.overlay.anchor.Anchor;

public class RectShape implements Shape {

    public int width = 0;
    public int height = 0;
    // When set, the rectangle spans an unlimited width instead of the anchor's width.
    public boolean unlimitedWidth = false;
    public boolean autoSize = true;

    public int extraRadius;
    public Rect bounds;

    public RectShape(Rect bounds, boolean unlimitedWidth) {
        this.unlimitedWidth = unlimitedWidth;

        height = bounds.height();
        if (unlimitedWidth) {
            // Integer.MAX_VALUE halves to 1073741823, so the bounds reach that far on each side of
            // the origin.
            width = Integer.MAX_VALUE;
        } else {
            width = bounds.width();
        }
        updateRect();
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int posX, int posY) {
        // The bounds are empty when width or height is 0, and then nothing is drawn.
        if (!bounds.isEmpty()) {
            int left = posX + bounds.left - extraRadius;
            int top = posY + bounds.top - extraRadius;
            int right = posX + bounds.right + extraRadius;
            int bottom = posY + bounds.bottom + extraRadius;
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }

    public final void updateRect() {
        // For example, 100x40 gives (-50, -20, 50, 20); odd sizes lose a pixel to integer
        // division.
        int left = -width / 2;
        int top = -height / 2;
        int right = width / 2;
        int bottom = height / 2;
        bounds = new Rect(left, top, right, bottom);
    }

    @Override
    public void updateBounds(Anchor anchor) {
        if (autoSize) {
            Rect anchorRect = anchor.getBounds();
            height = anchorRect.height();
            if (unlimitedWidth) {
                width = Integer.MAX_VALUE;
            } else {
                width = anchorRect.width();
            }
            updateRect();
        }
    }

    @Override
    public void setExtraRadius(int size) {
        this.extraRadius = size;
    }

    @Override
    public int getSize() {
        return height;
    }
}

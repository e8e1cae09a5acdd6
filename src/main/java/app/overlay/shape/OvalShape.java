/*
 * Draws an oval around a point, twice as wide as it is tall, sized from half the anchor's larger
 * side plus extraRadius.
 */
package app.overlay.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.overlay.anchor.Anchor;

public class OvalShape implements Shape {

    public int size = 200;
    public int extraRadius;
    public boolean autoSize = true;

    public OvalShape(Anchor anchor) {
        Rect anchorRect = anchor.getBounds();
        int size = Math.max(anchorRect.width(), anchorRect.height()) / 2;
        this.size = size;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int posX, int posY) {
        if (size > 0) {
            // For example, size 40 and extraRadius 10 give radius 50 and a rectangle from x-50,
            // y-25 to x+50, y+25, so the vertical half-axis is half the horizontal one.
            float radius = size + extraRadius;
            float left = posX - radius;
            float top = posY - (radius / 2);
            float right = posX + radius;
            float bottom = posY + (radius / 2);
            canvas.drawOval(new RectF(left, top, right, bottom), paint);
        }
    }

    @Override
    public void updateBounds(Anchor anchor) {
        if (autoSize) {
            Rect anchorRect = anchor.getBounds();
            int size = Math.max(anchorRect.width(), anchorRect.height()) / 2;
            this.size = size;
        }
    }

    @Override
    public void setExtraRadius(int size) {
        this.extraRadius = size;
    }

    @Override
    public int getSize() {
        // Returns the half-side value, not doubled as in CircleShape, and without extraRadius.
        return size;
    }
}

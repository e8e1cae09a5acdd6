/*
 * Draws a circle sized from an anchor: the radius is half the anchor's larger side, grown by
 * extraRadius when drawn.
 */
package app.overlay.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.overlay.anchor.Anchor;

public class CircleShape implements Shape {

    public int radius = 200;
    public int extraRadius;
    public boolean autoSize = true;

    public CircleShape(Anchor anchor) {
        Rect anchorRect = anchor.getBounds();
        // For example, an 80x40 anchor gives radius 40, which overwrites the initial value of 200.
        int radius = Math.max(anchorRect.width(), anchorRect.height()) / 2;
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int posX, int posY) {
        // A zero radius, as from an empty anchor, draws nothing.
        if (radius > 0) {
            canvas.drawCircle(posX, posY, radius + extraRadius, paint);
        }
    }

    @Override
    public void updateBounds(Anchor anchor) {
        // With autoSize false the radius stays as set.
        if (autoSize) {
            Rect anchorRect = anchor.getBounds();
            int radius = Math.max(anchorRect.width(), anchorRect.height()) / 2;
            this.radius = radius;
        }
    }

    @Override
    public void setExtraRadius(int extraRadius) {
        this.extraRadius = extraRadius;
    }

    @Override
    public int getSize() {
        // The diameter, without extraRadius.
        return radius * 2;
    }
}

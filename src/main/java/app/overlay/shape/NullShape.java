/*
 * Implements Shape with no drawing and no state, so callers can hold a shape that draws nothing
 * and reports size 0.
 */
package app.overlay.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.overlay.anchor.Anchor;

public class NullShape implements Shape {

    @Override
    public void draw(Canvas canvas, Paint paint, int posX, int posY) {
    }

    @Override
    public void updateBounds(Anchor anchor) {
    }

    @Override
    public void setExtraRadius(int extraRadius) {
    }

    @Override
    public int getSize() {
        return 0;
    }
}

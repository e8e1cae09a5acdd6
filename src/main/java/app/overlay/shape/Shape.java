/*
 * Overlay shape contract: draw at a point, resize from an anchor, add padding, report size.
 */
package app.overlay.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.overlay.anchor.Anchor;

public interface Shape {
    void draw(Canvas canvas, Paint paint, int posX, int posY);
    void updateBounds(Anchor anchor);
    void setExtraRadius(int size);
    int getSize();
}

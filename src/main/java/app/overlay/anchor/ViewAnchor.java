/*
 * Wraps a View as an Anchor, reporting its bounds and center in window coordinates from
 * getLocationInWindow.
 */
package app.overlay.anchor;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public class ViewAnchor implements Anchor {

    public final View view;

    public ViewAnchor(View view) {
        this.view = view;
    }

    @Override
    public Rect getBounds() {
        int[] location = new int[2];
        view.getLocationInWindow(location);

        int x1 = location[0];
        int y1 = location[1];
        // Bounds use the measured size while getCenter uses the laid-out size, and before layout
        // these can differ.
        int x2 = x1 + view.getMeasuredWidth();
        int y2 = y1 + view.getMeasuredHeight();
        return new Rect(x1, y1, x2, y2);
    }

    @Override
    public Point getCenter() {
        int[] location = new int[2];
        view.getLocationInWindow(location);

        // For example, left 100 and width 40 give x = 100 + 20 = 120; odd widths round down.
        int x = location[0] + (view.getWidth() / 2);
        int y = location[1] + (view.getHeight() / 2);
        return new Point(x, y);
    }
}

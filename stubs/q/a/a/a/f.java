/*
 * Stand-in for the showcase overlay library's sequence (a MaterialShowcaseView-style
 * MaterialShowcaseSequence, shrunk to q.a.a.a.f), written from its callers
 * (MainActivity.showTutorialOverlays): no registry serves that library under these names.
 */
package q.a.a.a;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Shows its showcases one after another: the next one starts when the one before is dismissed.
 */
public class f {
    private final Activity activity;
    private final Queue<g> queue = new LinkedList<>();
    private m_2 config;

    public f(Activity activity) {
        this.activity = activity;
    }

    /** The settings given to every showcase added after this call. */
    public void setConfig(m_2 config) {
        this.config = config;
    }

    public f addSequenceItem(g showcaseView) {
        if (config != null) {
            showcaseView.setConfig(config);
        }
        queue.add(showcaseView);
        return this;
    }

    /** Shows the first showcase, if any was added. */
    public void start() {
        if (!queue.isEmpty()) {
            showNextItem();
        }
    }

    private void showNextItem() {
        g next = queue.poll();
        next.sequence = this;
        next.show(activity);
    }

    void onItemDismissed(g showcaseView) {
        if (!queue.isEmpty() && !activity.isFinishing()) {
            showNextItem();
        }
    }
}

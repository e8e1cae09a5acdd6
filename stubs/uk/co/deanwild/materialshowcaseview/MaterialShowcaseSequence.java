/*
 * Stand-in for the showcase overlay library's sequence (MaterialShowcaseView's
 * MaterialShowcaseSequence), written from its callers (MainActivity.showTutorialOverlays): no
 * registry serves that library.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Shows its showcases one after another: the next one starts when the one before is dismissed.
 */
public class MaterialShowcaseSequence {
    private final Activity activity;
    private final Queue<MaterialShowcaseView> queue = new LinkedList<>();
    private ShowcaseConfig config;

    public MaterialShowcaseSequence(Activity activity) {
        this.activity = activity;
    }

    /** The settings given to every showcase added after this call. */
    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView showcaseView) {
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
        MaterialShowcaseView next = queue.poll();
        next.sequence = this;
        next.show(activity);
    }

    void onItemDismissed(MaterialShowcaseView showcaseView) {
        if (!queue.isEmpty() && !activity.isFinishing()) {
            showNextItem();
        }
    }
}

/*
 * Stand-in for the showcase overlay library's sequence settings (MaterialShowcaseView's
 * ShowcaseConfig), written from its callers (MainActivity.showTutorialOverlays): no registry serves
 * that library.
 */
package uk.co.deanwild.materialshowcaseview;

/**
 * Settings a sequence gives each of its showcases.
 */
public class ShowcaseConfig {
    /** Milliseconds between a showcase being started and it appearing. */
    private long delay;

    /**
     * Only the delay is kept, while the library's config also carries colours, shape and shape
     * padding.
     */
    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }
}

/*
 * Stand-in for the showcase overlay library's sequence settings (a MaterialShowcaseView-style
 * ShowcaseConfig, shrunk to q.a.a.a.m_2), written from its callers (MainActivity.showTutorialOverlays):
 * no registry serves that library under these names.
 */
package q.a.a.a;

/**
 * Settings a sequence gives each of its showcases.
 */
public class m_2 {
    /** Milliseconds between a showcase being started and it appearing. */
    private long delay;

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }
}

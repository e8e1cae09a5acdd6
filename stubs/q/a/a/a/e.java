/*
 * Stand-in for the showcase overlay library's listener (a MaterialShowcaseView-style
 * IShowcaseListener, shrunk to q.a.a.a.e), written from its callers (app/dallalin/HintShowcaseAction):
 * no registry serves that library under these names.
 */
package q.a.a.a;

/**
 * Told when a showcase appears on screen and when it is dismissed.
 */
public interface e {
    void onShowcaseDisplayed(g showcaseView);

    void onShowcaseDismissed(g showcaseView);
}

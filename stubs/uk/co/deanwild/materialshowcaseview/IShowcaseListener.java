/*
 * Stand-in for the showcase overlay library's listener (MaterialShowcaseView's IShowcaseListener),
 * written from its callers (app/dallalin/HintShowcaseAction): no registry serves that library.
 */
package uk.co.deanwild.materialshowcaseview;

/**
 * Told when a showcase appears on screen and when it is dismissed.
 */
public interface IShowcaseListener {
    void onShowcaseDisplayed(MaterialShowcaseView showcaseView);

    void onShowcaseDismissed(MaterialShowcaseView showcaseView);
}

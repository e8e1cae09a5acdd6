/*
 * Builds a rectangular showcase over the hearing buttons and holds back the test toggle until the
 * user presses its dismiss text. RestartTestCheckListener and the Function1 entry point both reach
 * showHintShowcase. The anonymous listener captures the boolean, so dismissal uses the value
 * passed in, not the toggle's later state.
 */
package app.dallalin;

import android.widget.LinearLayout;

import com.belvelio.hearingaid.R;

import java.util.List;

import app.login.ResourceIds;
import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Shows a hint over the hearing buttons, then hands the toggle state to TestStateListener from the
 * showcase's onShowcaseDismissed callback.
 */
public final class HintShowcaseAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> {
  public final HearingGraphFragment fragment;
  public final TestStateListener testListener;

  /**
   * isChecked is held by the callback and passed on later; nothing is started here.
   */
  public final void showHintShowcase(final boolean isChecked) {
    MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(this.fragment.getActivity());
    builder.setTarget((LinearLayout) this.fragment.findCachedView(ResourceIds.hearingBtns));
    String string = this.fragment.getString(R.string.GOTIT);
    builder.setDismissText(string);
    String string2 = this.fragment.getString(R.string.how_use_hearing_test_btns);
    builder.setContentText(string2);
    builder.setDelay(100);
    // Touching the overlay or the target does not close it, so only the dismiss text ends the hint
    // and fires the callback.
    builder.setDismissOnTouch(false);
    builder.setTargetTouchable(false);
    builder.withRectangleShape();
    IShowcaseListener listener = new IShowcaseListener() {
      @Override
      public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(materialShowcaseView, "materialShowcaseView");
        // Skipped when fragment.getContext() returns null, so no test starts then.
        if (HintShowcaseAction.this.fragment.getContext() != null) {
          HintShowcaseAction.this.testListener.onStateChanged(isChecked);
        }
      }

      @Override
      public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(materialShowcaseView, "materialShowcaseView");
      }
    };
    List<IShowcaseListener> listeners = builder.showcaseView.listeners;
    // If the builder's listener list is null, the callback is never added and no test starts when
    // the hint closes.
    if (listeners != null) {
      listeners.add(listener);
    }
    builder.build().show(builder.activity);
  }

  @Override
  public kotlin.Unit invoke(Boolean isChecked) {
    // The argument is auto-unboxed, so a null Boolean throws NullPointerException.
    showHintShowcase(isChecked);
    return kotlin.Unit.INSTANCE;
  }

  public HintShowcaseAction(HearingGraphFragment hearingGraphFragment, TestStateListener testStateListener) {
    // Declares an arity of one for the Kotlin lambda base.
    super(1);
    this.fragment = hearingGraphFragment;
    this.testListener = testStateListener;
  }
}

/*
 * Reacts to the restart toggle. On a change while the first-start flag is set, it reveals the test
 * views, animates the hearing controls and shows the hint showcase, which starts the test only
 * once dismissed. Other changes go straight to TestStateListener. The flag is a shared Kotlin
 * BooleanRef, so clearing it here is seen by every holder of the same reference.
 */
package app.dallalin;

import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvelio.hearingaid.R;

import app.login.ResourceIds;

public final class RestartTestCheckListener implements CompoundButton.OnCheckedChangeListener {
  public final Animation animation;
  public final HearingGraphFragment fragment;
  public final HintShowcaseAction hintAction;
  public final DallaLinVisibilityHandler session;
  /**
   * Set by the caller as firstStart. While it is true, the next check change runs the first-start
   * setup instead of the test action.
   */
  public final kotlin.jvm.internal.Ref.BooleanRef state;
  public final TestStateListener testAction;

  @Override // android.widget.CompoundButton.OnCheckedChangeListener
  public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    ToggleButton toggleButton = (ToggleButton) this.fragment.findCachedView(ResourceIds.restartTesting);
    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(toggleButton, "restartTesting");
    // Runs on every change, so after any toggle the off label reads as a continue prompt.
    toggleButton.setTextOff(this.fragment.getString(R.string.continueTest));
    if (this.state.element) {
      // Cleared first, so this setup branch runs only while state.element is still set.
      this.state.element = false;
      TextView textView = (TextView) this.fragment.findCachedView(ResourceIds.hearing_test_msg);
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(textView, "hearing_test_msg");
      textView.setVisibility(View.GONE);
      LinearLayout linearLayout = (LinearLayout) this.fragment.findCachedView(ResourceIds.preTestConditionsTxt);
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(linearLayout, "preTestConditionsTxt");
      linearLayout.setVisibility(View.GONE);
      TextView textView2 = (TextView) this.fragment.findCachedView(ResourceIds.currentDBtxtView);
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(textView2, "currentDBtxtView");
      textView2.setVisibility(View.VISIBLE);
      this.session.setResultVisibility(View.VISIBLE);
      ((Button) this.fragment.findCachedView(ResourceIds.notHearing)).startAnimation(this.animation);
      ((Button) this.fragment.findCachedView(ResourceIds.canhearing)).startAnimation(this.animation);
      ((RelativeLayout) this.fragment.findCachedView(ResourceIds.dallaLinImageLayout)).startAnimation(this.animation);
      // Starting the test is left to the hint's dismiss callback. Returning here keeps testAction
      // from being called twice for the same change.
      this.hintAction.showHintShowcase(isChecked);
      return;
    }
    // isChecked is passed on unchanged: false pauses, and true resumes or starts a test.
    this.testAction.onStateChanged(isChecked);
  }

  public RestartTestCheckListener(HearingGraphFragment hearingGraphFragment, kotlin.jvm.internal.Ref.BooleanRef firstStart, DallaLinVisibilityHandler dallaLinVisibilityHandler, Animation animation2, HintShowcaseAction hintShowcaseAction, TestStateListener testStateListener) {
    this.fragment = hearingGraphFragment;
    this.state = firstStart;
    this.session = dallaLinVisibilityHandler;
    this.animation = animation2;
    this.hintAction = hintShowcaseAction;
    this.testAction = testStateListener;
  }
}

/*
 * Drives the hearing test's tone generator from the toggle state, whether it comes from the
 * restart toggle or the hint showcase. onStateChanged takes one of three paths: pause, resume a
 * paused tone, or start a fresh frequency step with cleared results. Views are switched on the
 * fragment and through DallaLinVisibilityHandler. Tone settings are written onto the fragment's
 * FrequencyGenerator before play is called.
 */
package app.dallalin;

import android.media.AudioTrack;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.login.ResourceIds;
import app.hearing.audio.FrequencyGenerator;
import app.hearing.util.AppConstants;

public final class TestStateListener extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> {
  public final HearingGraphFragment fragment;
  public final DallaLinVisibilityHandler session;

  public final void onStateChanged(boolean isChecked) {
    // Pausing hides the result views and shows the ear image layout again.
    if (!isChecked) {
      session.setResultVisibility(View.INVISIBLE);
      RelativeLayout relativeLayout = (RelativeLayout) this.fragment.findCachedView(ResourceIds.dallaLinImageLayout);
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(relativeLayout, "dallaLinImageLayout");
      relativeLayout.setVisibility(View.VISIBLE);
      FrequencyGenerator frequencyGenerator = this.fragment.frequencyGenerator;
      // With no generator, only the views change and nothing is paused.
      if (frequencyGenerator != null) {
        frequencyGenerator.togglePause();
      }
      return;
    }
    FrequencyGenerator currentGenerator = this.fragment.frequencyGenerator;
    // Only a paused track is resumed. A generator that is playing, stopped or absent falls through
    // to the fresh start below.
    if (currentGenerator != null) {
      AudioTrack audioTrack = currentGenerator.audioTrack;
      // Without a track the tone counts as stopped
      int playState = audioTrack == null ? AudioTrack.PLAYSTATE_STOPPED : audioTrack.getPlayState();
      if (playState == AudioTrack.PLAYSTATE_PAUSED) {
        session.setResultVisibility(View.VISIBLE);
        FrequencyGenerator pausedGenerator = this.fragment.frequencyGenerator;
        // togglePause serves both the pause path above and the resume here.
        if (pausedGenerator != null) {
          pausedGenerator.togglePause();
        }
        // earSide 1 shows the left earphone animation; any other value shows the right one.
        if (this.fragment.earSide == 1) {
          ImageView imageView = (ImageView) this.fragment.findCachedView(ResourceIds.earphoneLeftAnim);
          kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(imageView, "earphoneLeftAnim");
          imageView.setVisibility(View.VISIBLE);
          return;
        }
        ImageView imageView2 = (ImageView) this.fragment.findCachedView(ResourceIds.earphoneRightAnim);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(imageView2, "earphoneRightAnim");
        imageView2.setVisibility(View.VISIBLE);
        return;
      }
    }
    HearingGraphFragment hearingGraphFragment = this.fragment;
    // New lists drop the responses and thresholds of any earlier run.
    hearingGraphFragment.responses = new ArrayList<>();
    this.fragment.thresholds = new ArrayList<>();
    RelativeLayout relativeLayout2 = (RelativeLayout) this.fragment.findCachedView(ResourceIds.testingLayout);
    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(relativeLayout2, "testingLayout");
    relativeLayout2.setVisibility(View.VISIBLE);
    session.setResultVisibility(View.VISIBLE);
    HearingGraphFragment hearingGraphFragment2 = this.fragment;
    // startEarTest runs only at the first frequency of ear side 1, while startFrequencyTest runs
    // on every fresh start.
    if (hearingGraphFragment2.frequencyIndex == 0 && hearingGraphFragment2.earSide == 1) {
      hearingGraphFragment2.startEarTest();
    }
    this.fragment.startFrequencyTest();
    FrequencyGenerator frequencyGenerator2 = this.fragment.frequencyGenerator;
    if (frequencyGenerator2 != null) {
      // frequencyIndex must lie within AppConstants.frequencies, or this throws
      // ArrayIndexOutOfBoundsException.
      frequencyGenerator2.frequency = AppConstants.frequencies[this.fragment.frequencyIndex].intValue();
      // The 8000 Hz step is played at 7500 Hz
      if ((int) frequencyGenerator2.frequency == 8000) {
        frequencyGenerator2.frequency = 7500;
      }
    }
    FrequencyGenerator frequencyGenerator3 = this.fragment.frequencyGenerator;
    if (frequencyGenerator3 != null) {
      frequencyGenerator3.gainDb = this.fragment.currentDb;
    }
    // Frequency and gain are assigned before fillBuffer, and channel mode before play. Each step
    // re-reads fragment.frequencyGenerator and is skipped when it is null.
    FrequencyGenerator frequencyGenerator4 = this.fragment.frequencyGenerator;
    if (frequencyGenerator4 != null) {
      frequencyGenerator4.fillBuffer();
    }
    FrequencyGenerator frequencyGenerator5 = this.fragment.frequencyGenerator;
    if (frequencyGenerator5 != null) {
      frequencyGenerator5.channelMode = this.fragment.earSide;
    }
    FrequencyGenerator frequencyGenerator6 = this.fragment.frequencyGenerator;
    if (frequencyGenerator6 != null) {
      frequencyGenerator6.play();
    }
  }

  @Override
  public kotlin.Unit invoke(Boolean isChecked) {
    // Auto-unboxing makes a null argument throw NullPointerException.
    onStateChanged(isChecked);
    return kotlin.Unit.INSTANCE;
  }

  public TestStateListener(HearingGraphFragment hearingGraphFragment, DallaLinVisibilityHandler dallaLinVisibilityHandler) {
    // Declares arity one for the Kotlin lambda base.
    super(1);
    this.fragment = hearingGraphFragment;
    this.session = dallaLinVisibilityHandler;
  }
}

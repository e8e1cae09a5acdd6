/*
 * Connects the mono volume seek bar to the audio engine and to storage. While the thumb moves,
 * onRangeChanged truncates the left value to a whole number, shows it as the indicator text of
 * volumeSeekBar and applies it to both channels through AudioEngine.setBoostVol. When the touch
 * ends, onStopTrackingTouch saves it, and onStartTrackingTouch only checks its argument.
 */
package app.audio.tuning;

import app.login.ResourceIds;
import kotlin.jvm.internal.Intrinsics;

import android.content.SharedPreferences;

import com.belvelio.audiotool.AudioEngine;
import com.belvelio.hearingaid.R;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.VerticalRangeSeekBar;

import com.jaygoo.widget.OnRangeChangedListener;

public final class VolumeRangeListener implements OnRangeChangedListener {
    public final VolumeFragment fragment;

    public VolumeRangeListener(VolumeFragment frag) {
        this.fragment = frag;
    }

    @Override
    public void onRangeChanged(RangeSeekBar v, float left, float right, boolean isFromUser) {
        Intrinsics.checkNotNullParameter(v, "view");
        // (int) drops the fraction before the short cast, e.g. 12.8 becomes 12 on both the
        // indicator and the engine.
        short vol = (short) ((int) left);
        ((VerticalRangeSeekBar) fragment.findView(ResourceIds.volumeSeekBar)).setIndicatorText(String.valueOf(vol));
        AudioEngine.setBoostVol((short) vol, (short) vol);
    }

    /**
     * Persists the left thumb's value as the mono boost, which VolumeFragment reloads in onResume() and
     * when leaving left/right mode.
     */
    @Override
    public void onStopTrackingTouch(RangeSeekBar v, boolean isLeft) {
        Intrinsics.checkNotNullParameter(v, "view");
        com.jaygoo.widget.SeekBar leftSeekBar = v.getLeftSeekBar();
        Intrinsics.checkNotNullExpressionValue(leftSeekBar, "view.leftSeekBar");
        float volBoost = leftSeekBar.getProgress();
        SharedPreferences sharedPreferences = this.fragment.prefs;
        Intrinsics.checkNotNull(sharedPreferences);
        // The float progress is truncated the same way before it is stored as an int.
        sharedPreferences.edit().putInt(this.fragment.getString(R.string.current_mono_volume_boost), (int) volBoost).apply();
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar v, boolean isLeft) {
        Intrinsics.checkNotNullParameter(v, "view");
    }
}

/*
 * Ties a RangeSeekBar in SettingsFragment to the audio engine's noise reduction and to the noise
 * level stored in the fragment's SharedPreferences.
 */
package app.dallalin;

import android.content.SharedPreferences;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.SeekBar;

import com.belvelio.audiotool.AudioEngine;
import com.belvelio.hearingaid.R;
import com.jaygoo.widget.RangeSeekBar;

import kotlin.jvm.internal.Intrinsics;

/**
 * One callback sends the left value to the audio engine; onStopTrackingTouch saves the left
 * thumb value to preferences.
 */
public final class NoiseLevelSeekListener implements OnRangeChangedListener {
    public final SettingsFragment owner;

    public NoiseLevelSeekListener(SettingsFragment settingsFragment) {
        this.owner = settingsFragment;
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Only min, the left value, is used. It is truncated by the int cast before narrowing to
        // short, so 12.7 becomes 12. The first argument is always true.
        AudioEngine.setNR(true, (short) ((int) min));
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        Intrinsics.checkNotNullParameter(view, "view");
        SeekBar leftSeekBar = view.getLeftSeekBar();
        Intrinsics.checkNotNullExpressionValue(leftSeekBar, "view.leftSeekBar");
        // Reads the left thumb whatever isLeft says, and truncates the float progress the same
        // way.
        float seconds = leftSeekBar.getProgress();
        int levelSelected = (int) seconds;
        SharedPreferences sharedPreferences = this.owner.prefs;
        // Throws if the fragment's prefs field is still null; apply writes the change in the
        // background.
        Intrinsics.checkNotNull((Object) sharedPreferences);
        sharedPreferences.edit().putInt(this.owner.getString(R.string.current_background_noise_level), levelSelected).apply();
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
        Intrinsics.checkNotNullParameter(view, "view");
    }
}

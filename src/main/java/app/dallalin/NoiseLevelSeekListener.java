package app.dallalin;

import android.content.SharedPreferences;

import a.g.a.a_2;
import a.g.a.f;

import com.belvelio.audiotool.AudioEngine;
import com.belvelio.hearingaid.R;
import com.jaygoo.widget.RangeSeekBar;

import app.util.i_2;

/**
 * One callback sends the left value to the audio engine; b saves the left thumb value to
 * preferences.
 */
public final class NoiseLevelSeekListener implements a_2 {
    public final SettingsFragment owner;

    public NoiseLevelSeekListener(SettingsFragment settingsFragment) {
        this.owner = settingsFragment;
    }

    @Override
    public void a(RangeSeekBar view, float min, float max, boolean isFromUser) {
        i_2.c(view, "view");
        // Float to short truncates, so 12.7 is sent as 12.
        AudioEngine.setNR(true, (short) ((int) min));
        String tag = this.owner.tag;
    }

    @Override
    public void b(RangeSeekBar view, boolean isLeft) {
        i_2.c(view, "view");
        f leftSeekBar = view.getLeftSeekBar();
        i_2.b(leftSeekBar, "view.leftSeekBar");
        float seconds = leftSeekBar.c();
        // Truncated rather than rounded, so 12.7 is saved as 12.
        int levelSelected = (int) seconds;
        SharedPreferences sharedPreferences = this.owner.prefs;
        i_2.a((Object) sharedPreferences);
        sharedPreferences.edit().putInt(this.owner.a(R.string.current_background_noise_level), levelSelected).apply();
    }

    @Override
    public void a(RangeSeekBar view, boolean isLeft) {
        i_2.c(view, "view");
    }
}

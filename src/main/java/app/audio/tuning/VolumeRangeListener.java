package app.audio.tuning;

import app.login.ResourceIds;
import app.util.i_2;

import android.content.SharedPreferences;

import com.belvelio.audiotool.AudioEngine;
import com.belvelio.hearingaid.R;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.VerticalRangeSeekBar;

public final class VolumeRangeListener implements a.g.a.a_2 {
    public final VolumeFragment fragment;

    public VolumeRangeListener(VolumeFragment frag) {
        this.fragment = frag;
    }

    /**
     * The float is truncated toward zero, so 12.7 becomes 12. That value is shown on volumeSeekBar
     * and sent to both channels, but nothing is stored here.
     */
    @Override
    public void a(RangeSeekBar v, float left, float right, boolean z) {
        i_2.c(v, "view");
        short vol = (short) ((int) left);
        ((VerticalRangeSeekBar) fragment.findView(ResourceIds.volumeSeekBar)).setIndicatorText(String.valueOf(vol));
        String tag = this.fragment.tag;
        AudioEngine.setBoostVol((short) vol, (short) vol);
    }

    /**
     * Persists the left thumb's value as the mono boost, which VolumeFragment reloads in K() and
     * when leaving left/right mode.
     */
    @Override
    public void b(RangeSeekBar v, boolean z) {
        i_2.c(v, "view");
        a.g.a.f leftSeekBar = v.getLeftSeekBar();
        i_2.b(leftSeekBar, "view.leftSeekBar");
        float volBoost = leftSeekBar.c();
        SharedPreferences sharedPreferences = this.fragment.prefs;
        i_2.a(sharedPreferences);
        sharedPreferences.edit().putInt(this.fragment.a(R.string.current_mono_volume_boost), (int) volBoost).apply();
    }

    @Override
    public void a(RangeSeekBar v, boolean z) {
        i_2.c(v, "view");
    }
}

package app.audio.tuning;

import app.login.ResourceIds;

import android.view.View;

import com.belvelio.audiotool.AudioEngine;
import com.belvelio.hearingaid.R;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.VerticalRangeSeekBar;

import com.jaygoo.widget.OnRangeChangedListener;

import lombok.val;

/**
 * A SeekBar Listener specifically for handling fine tunings.
 * Handling SeekBar changes for {@link app.login.ResourceIds#tuningSeekbar}
 */
public final class MonoFineTuneListener implements OnRangeChangedListener {
    /**
     * The fragment supplies the views, the prefs and the string keys.
     */
    private final VolumeFragment activity;

    public MonoFineTuneListener(VolumeFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float leftDegree, float rightDegree, boolean isFromUser) {
        //change instantly during the drag, without limit the # of events fired
        val leftValue = (short) leftDegree;
        // The label shows the truncated short, the same value the engine gets (e.g. 7.8 shows as
        // 7).
        View tuningSeekbar = activity.findView(ResourceIds.tuningSeekbar);
        ((VerticalRangeSeekBar) tuningSeekbar).setIndicatorText(String.valueOf(leftValue));
        // One bar drives both channels, so the same level goes to left and right.
        AudioEngine.setFineTuneLevel(leftValue, leftValue);
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        //done, store the degree to Shared Preferences
        val leftValue = view.getLeftSeekBar().getProgress();
        // Saved only when the drag ends. The stored int drops any fraction.
        activity.prefs.edit().putInt(activity.getString(R.string.mono_fine_tune), (int) leftValue ).apply();
    }
}

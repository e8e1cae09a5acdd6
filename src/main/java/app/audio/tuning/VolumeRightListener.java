/*
 * Handles drags on the right volume-boost seek bar, mirroring the left listener. Each progress
 * change pairs the dragged right boost with the left bar's current boost, sends both to the audio
 * engine, and shows the right boost in a label. On touch the label replaces an icon. On release,
 * the final value is stored in shared preferences and the icon is shown again.
 */
package app.audio.tuning;

import app.login.ResourceIds;

import android.view.View;
import android.widget.ImageView;

import com.belvelio.audiotool.AudioEngine;
import com.belvelio.hearingaid.R;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.VerticalRangeSeekBar;

import me.grantland.widget.AutofitTextView;

import com.jaygoo.widget.OnRangeChangedListener;

import lombok.val;

/**
 * A SeekBar Listener specifically for handling Right channel volume controlling.
 * Handling SeekBar changes for {@link app.login.ResourceIds#volumeSeekBarRight}
 */
public final class VolumeRightListener implements OnRangeChangedListener {
    private final VolumeFragment activity;

    public VolumeRightListener(VolumeFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float leftDegree, float rightDegree, boolean isFromUser) {
        //change instantly during the drag, without limit the # of events fired
        val rightValue = (short) leftDegree;
        View leftTuningSeekbar = activity.findView(ResourceIds.volumeSeekBarLeft);
        // The left boost is read from its own bar on every event, so a right-only drag keeps the
        // left level; the cast truncates, so 5.5 becomes 5.
        short leftValue = (short) ((VerticalRangeSeekBar) leftTuningSeekbar).getLeftSeekBar().getProgress();
        val textview = (AutofitTextView) activity.findView(ResourceIds.volRightTxtView);
        textview.setText(String.valueOf(rightValue));
        // The arguments go in left, right order, the same as in the left listener.
        AudioEngine.setBoostVol(leftValue, rightValue);
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
        ImageView imageView = (ImageView) activity.findView(ResourceIds.volRightImg);
        val textview = (AutofitTextView) activity.findView(ResourceIds.volRightTxtView);
        imageView.setVisibility(View.GONE);
        textview.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        //done, store the degree to Shared Preferences
        val value = view.getLeftSeekBar().getProgress();
        // Only the release persists the value, under the current right boost key; drag events only
        // update the engine and the label.
        activity.prefs.edit().putInt(activity.getString(R.string.current_right_volume_boost), (int) value ).apply();
        ImageView imageView = (ImageView) activity.findView(ResourceIds.volRightImg);
        val textview = (AutofitTextView) activity.findView(ResourceIds.volRightTxtView);
        imageView.setVisibility(View.VISIBLE);
        textview.setVisibility(View.GONE);
    }
}

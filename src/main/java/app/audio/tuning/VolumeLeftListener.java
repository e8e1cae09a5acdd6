/*
 * Handles drags on the left volume-boost seek bar. Each progress change sends the dragged left
 * boost, with the right bar's current boost, to the audio engine and shows it in a label. Touching
 * the bar swaps an icon for that label. Releasing it stores the final value in the fragment's
 * shared preferences and restores the icon.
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
 * A SeekBar Listener specifically for handling Left channel volume controlling.
 * Handling SeekBar changes for {@link app.login.ResourceIds#volumeSeekBarLeft}
 */
public final class VolumeLeftListener implements OnRangeChangedListener {

    private final VolumeFragment activity;

    public VolumeLeftListener(VolumeFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float leftDegree, float rightDegree, boolean isFromUser) {
        //change instantly during the drag, without limit the # of events fired
        val leftValue = (short) leftDegree;
        // Reading the right bar here keeps the right boost unchanged while the left one moves,
        // because setBoostVol always takes both channels.
        View rightTuningSeekbar = activity.findView(ResourceIds.volumeSeekBarRight);
        // The progress is truncated to a short, so 9.8 is sent as 9.
        short rightValue = (short) ((VerticalRangeSeekBar) rightTuningSeekbar).getLeftSeekBar().getProgress();
        val txtView = (AutofitTextView) activity.findView(ResourceIds.volLeftTxtView);
        txtView.setText(String.valueOf(leftValue));
        AudioEngine.setBoostVol(leftValue, rightValue);
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
        val textview = (AutofitTextView) activity.findView(ResourceIds.volLeftTxtView);
        ImageView imageView = (ImageView) activity.findView(ResourceIds.volLeftImg);
        textview.setVisibility(View.VISIBLE);
        // Visibility is the reverse of the state set on release, so the label shows only during a
        // drag.
        imageView.setVisibility(View.GONE);
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        //done, store the degree to Shared Preferences
        val leftValue = view.getLeftSeekBar().getProgress();
            // Only the released position is stored, under the current left boost key; values seen
            // during the drag are applied but not kept.
            activity.prefs.edit().putInt(activity.getString(R.string.current_left_volume_boost), (int) leftValue ).apply();
            val textview = (AutofitTextView) activity.findView(ResourceIds.volLeftTxtView);
            ImageView imageView = (ImageView) activity.findView(ResourceIds.volLeftImg);
            textview.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
}

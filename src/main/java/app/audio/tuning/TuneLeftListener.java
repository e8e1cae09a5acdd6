/*
 * Handles drags on the left fine-tune seek bar. Each progress change sends the dragged left value,
 * together with the right fine-tune bar's current value, to the audio engine, and shows the left
 * value in a text label. While the bar is touched, the label takes the place of an icon. On
 * release, the final value is saved to the fragment's shared preferences and the icon comes back.
 */
package app.audio.tuning;

import app.login.ResourceIds;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelio.audiotool.AudioEngine;
import com.belvelio.hearingaid.R;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.VerticalRangeSeekBar;

import me.grantland.widget.AutofitTextView;

import com.jaygoo.widget.OnRangeChangedListener;

import lombok.val;

/**
 * A SeekBar Listener specifically for handling Left channel's fine tunings.
 * Handling SeekBar changes for {@link app.login.ResourceIds#tuningSeekbarLeft}
 */
public final class TuneLeftListener implements OnRangeChangedListener {
    private final VolumeFragment activity;

    public TuneLeftListener(VolumeFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float leftDegree, float rightDegree, boolean isFromUser) {
        //change instantly during the drag, without limit the # of events fired
        val leftValue = (short) leftDegree;
        // The right level is read from the other bar on every event, so the engine always gets
        // both channels together and this drag does not reset the right channel.
        View rightTuningSeekbar = activity.findView(ResourceIds.tuningSeekbarRight);
        // The float progress is truncated by the cast, so 7.9 becomes 7, matching the label text.
        short rightValue = (short) ((VerticalRangeSeekBar) rightTuningSeekbar).getLeftSeekBar().getProgress();
        TextView txtView = (AutofitTextView) activity.findView(ResourceIds.tuneLeftTxtView);
        txtView.setText(String.valueOf(leftValue));
        AudioEngine.setFineTuneLevel(leftValue, rightValue);
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
        ImageView imageView = (ImageView) activity.findView(ResourceIds.tuneLeftImg);
        val textview = (AutofitTextView) activity.findView(ResourceIds.tuneLeftTxtView);
        // Touch start swaps the icon for the numeric label, and onStopTrackingTouch swaps them
        // back.
        imageView.setVisibility(View.GONE);
        textview.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            //done, store the degree to Shared Preferences
            val leftValue = (int) view.getLeftSeekBar().getProgress();
            // Only the release writes preferences, so intermediate drag values reach the engine
            // but are not stored; the key comes from a string resource.
            activity.prefs.edit().putInt(activity.getString(R.string.left_fine_tune), leftValue).apply();
            ImageView imageView = (ImageView) activity.findView(ResourceIds.tuneLeftImg);
            val textview = (AutofitTextView) activity.findView(ResourceIds.tuneLeftTxtView);
            imageView.setVisibility(View.VISIBLE);
            textview.setVisibility(View.GONE);
    }
}

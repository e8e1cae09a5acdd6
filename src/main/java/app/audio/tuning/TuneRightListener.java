/*
 * Handles drags on the right fine-tune seek bar, mirroring the left listener. Each progress change
 * pairs the dragged right value with the left fine-tune bar's current value, sends both to the
 * audio engine, and shows the right value in a label. On touch the label replaces an icon. On
 * release, the final value is stored in shared preferences and the icon returns.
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
 * A SeekBar Listener specifically for handling Right channel's fine tunings.
 * Handling SeekBar changes for {@link app.login.ResourceIds#tuningSeekbarRight}
 */
public final class TuneRightListener implements OnRangeChangedListener {
    private final VolumeFragment activity;

    public TuneRightListener(VolumeFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float leftDegree, float rightDegree, boolean isFromUser) {
        //change instantly during the drag, without limit the # of events fired
        val rightValue = (short) leftDegree;
        View leftTuningSeekbar = activity.findView(ResourceIds.tuningSeekbarLeft);
        // The left level is read fresh from its own bar on each event, so moving the right channel
        // keeps the left channel's current level; the cast truncates, so 3.6 becomes 3.
        short leftValue = (short) ((VerticalRangeSeekBar) leftTuningSeekbar).getLeftSeekBar().getProgress();
        TextView txtView = (AutofitTextView) activity.findView(ResourceIds.tuneRightTxtView);
        txtView.setText(String.valueOf(rightValue));
        // The arguments are in left, right order even though this bar controls the right channel.
        AudioEngine.setFineTuneLevel(leftValue, rightValue);
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
        ImageView imageView = (ImageView) activity.findView(ResourceIds.tuneRightImg);
        val textview = (AutofitTextView) activity.findView(ResourceIds.tuneRightTxtView);
        // Showing the label only while dragging lets it display live values without covering the
        // icon at rest.
        imageView.setVisibility(View.GONE);
        textview.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            //done, store the degree to Shared Preferences
            val leftValue = (int) view.getLeftSeekBar().getProgress();
            // The value is written once, on release, under the right fine-tune key; drag events
            // only change the engine.
            activity.prefs.edit().putInt(activity.getString(R.string.right_fine_tune), leftValue).apply();
            ImageView imageView = (ImageView) activity.findView(ResourceIds.tuneRightImg);
            val textview = (AutofitTextView) activity.findView(ResourceIds.tuneRightTxtView);
            imageView.setVisibility(View.VISIBLE);
            textview.setVisibility(View.GONE);
    }
}

/*
 * Raises a single volume boost toward targetLevel and applies it equally to both channels. Each
 * run adds one hundredth of the target to the shared level holder, moves the seek bar, and
 * re-posts the fragment's pending task after delayMillis. If the effect service is not running, it
 * applies the target at once and does not ramp.
 */
package app.audio.tuning;

import app.login.ResourceIds;

import com.belvelio.audiotool.AudioEngine;
import com.belvelio.hearingaid.services.AudioEffectService;
import com.jaygoo.widget.VerticalRangeSeekBar;

import app.util.FloatHolder;

import lombok.val;

/**
 * A task that gradually ramps the volume boost up to {@code targetLevel}, re-posting the
 * pending task of {@link VolumeFragment} every {@code delayMillis} milliseconds while below it.
 */
public final class VolumeRampTask implements Runnable {
    private final VolumeFragment activity;
    private final float targetLevel;
    private final FloatHolder levelHolder;
    private final long delayMillis;

    public VolumeRampTask(VolumeFragment activity, float targetLevel, FloatHolder levelHolder, long delayMillis) {
        this.activity = activity;
        this.targetLevel = targetLevel;
        this.levelHolder = levelHolder;
        this.delayMillis = delayMillis;
    }

    @Override
    public final void run() {
        // With the service stopped, the bar and the engine jump straight to the target, and
        // nothing is rescheduled.
        if (!AudioEffectService.isRunning) {
            ((VerticalRangeSeekBar) activity.findView(ResourceIds.volumeSeekBar)).setProgress(targetLevel);
            short leftValue = (short) targetLevel;
            short rightValue = (short) targetLevel;
            AudioEngine.setBoostVol(leftValue, rightValue);
            return;
        }
        if (levelHolder.value < targetLevel) {
            // For a target of 40 the step is 0.4, so a ramp from zero takes about 100 runs; the
            // last step may pass the target.
            levelHolder.value += targetLevel / 100;
            ((VerticalRangeSeekBar) activity.findView(ResourceIds.volumeSeekBar)).setProgress(levelHolder.value);
            short leftValue = (short) levelHolder.value;
            short rightValue = (short) levelHolder.value;
            AudioEngine.setBoostVol(leftValue, rightValue);
            // The task is re-posted only while the level is below the target, so the first run at
            // or above it ends the ramp.
            activity.handler.postDelayed(activity.pendingTask, delayMillis);
            // else don't re-schedule, this is it
        }
    }
}

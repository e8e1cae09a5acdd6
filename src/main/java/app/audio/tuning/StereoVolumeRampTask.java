/*
 * Raises the left and right volume boosts toward their targets in steps of one hundredth of each
 * target, mirroring each step onto two vertical seek bars and the audio engine. The two level
 * holders are shared mutable state that carry progress from one run to the next. Each run that is
 * still below a target re-posts the fragment's pending task through its handler, so the ramp goes
 * on until both levels reach their targets. If the effect service is not running, both channels
 * jump straight to their targets.
 */
package app.audio.tuning;

import app.login.ResourceIds;

import com.belvelio.audiotool.AudioEngine;
import com.belvelio.hearingaid.services.AudioEffectService;
import com.jaygoo.widget.VerticalRangeSeekBar;

import app.util.FloatHolder;

import lombok.val;

/**
 * A task that gradually ramps the left and right volume boosts up to their targets, re-posting the
 * pending task of {@link VolumeFragment} every {@code delayMillis} milliseconds while either is below.
 */
public final class StereoVolumeRampTask implements Runnable {
    private final VolumeFragment activity;
    private final FloatHolder leftLevelHolder;
    private final FloatHolder rightLevelHolder;
    private final long delayMillis;
    private final float leftTarget;
    private final float rightTarget;

    public StereoVolumeRampTask(VolumeFragment activity, float leftTarget, float rightTarget, FloatHolder leftLevelHolder, FloatHolder rightLevelHolder, long delayMillis) {
        this.activity = activity;
        this.leftTarget = leftTarget;
        this.rightTarget = rightTarget;
        this.leftLevelHolder = leftLevelHolder;
        this.rightLevelHolder = rightLevelHolder;
        this.delayMillis = delayMillis;
    }
    @Override
    public final void run() {
        // With the service stopped there is no ramp: both bars and the engine take the targets at
        // once, and nothing is re-posted.
        if (!AudioEffectService.isRunning) {
            ((VerticalRangeSeekBar) activity.findView(ResourceIds.volumeSeekBarLeft)).setProgress(leftTarget);
            ((VerticalRangeSeekBar) activity.findView(ResourceIds.volumeSeekBarRight)).setProgress(rightTarget);
            AudioEngine.setBoostVol((short) leftTarget, (short) rightTarget);
            return;
        }
        if (leftLevelHolder.value < leftTarget || rightLevelHolder.value < rightTarget) {
            // only the channel still below its target keeps rising
            if (leftLevelHolder.value < leftTarget) {
                // The step is target/100, so a ramp from zero takes about 100 runs; for example, a
                // target of 50 rises by 0.5 per run. The final step may overshoot the target, and
                // that ends the loop for this channel.
                leftLevelHolder.value += leftTarget / 100;
            }
            if (rightLevelHolder.value < rightTarget) {
                rightLevelHolder.value += rightTarget / 100;
            }
            ((VerticalRangeSeekBar) activity.findView(ResourceIds.volumeSeekBarLeft)).setProgress(leftLevelHolder.value);
            ((VerticalRangeSeekBar) activity.findView(ResourceIds.volumeSeekBarRight)).setProgress(rightLevelHolder.value);
            // The short casts truncate, so a level of 12.7 is sent as 12.
            AudioEngine.setBoostVol((short) leftLevelHolder.value, (short) rightLevelHolder.value);
            // Rescheduling happens only inside this branch, so the ramp stops once both levels are
            // at or above their targets.
            activity.handler.postDelayed(activity.pendingTask, delayMillis);
            // else don't re-schedule, this is it
        }
    }

}

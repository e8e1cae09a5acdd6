/*
 * Turns a click on a demo button into a sound demo. The listener's fixed id picks a mode label
 * from string resources, and that label goes with the target activity to the shared
 * AudioDemoPlayer. Every case does the same steps: cast the target, look up the label, call play,
 * then return. So each click makes one play call. Several buttons can share this class by being
 * built with different ids. The only state is the two final fields set in the constructor.
 */
package com.belvelio.hearingaid.ui.activities;

import app.hearing.util.AudioDemoPlayer;

import android.app.Activity;
import android.view.View;

import com.belvelio.hearingaid.R;

public final class ModeDemoListener implements View.OnClickListener {
    // Selects which mode demo is played.
    public final int id;

    /**
     * Stored as Object and cast only inside onClick, so a target of the wrong type is not caught
     * when the listener is built but on its first click.
     */
    public final Object target;

    /**
     * Neither argument is checked here. An id outside 0 to 6 or a wrong target only fails once a
     * click arrives.
     */
    public ModeDemoListener(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Ids 3, 5 and 6 play the same modes as 0, 1 and 2. Only id 4 plays Wind.
        switch (this.id) {
            case 0:
                // Every case reads the same static INSTANCE, so all demos go through one player.
                AudioDemoPlayer audioDemoPlayer = AudioDemoPlayer.INSTANCE;
                // target must be a ModeDemoActivity, or the cast throws ClassCastException.
                Activity activity = (ModeDemoActivity) this.target;
                // The mode is passed as its localized label from string resources, not as a
                // constant, so play receives whatever text the current locale gives.
                String string = ((ModeDemoActivity) this.target).getString(R.string.NoiseReduction);
                audioDemoPlayer.play(activity, string);
                // Each case returns right after play. Without the return, control would fall
                // through and start the next case's demo as well.
                return;
            case 1:
                AudioDemoPlayer audioDemoPlayer2 = AudioDemoPlayer.INSTANCE;
                Activity activity2 = (ModeDemoActivity) this.target;
                String string2 = ((ModeDemoActivity) this.target).getString(R.string.AutoComfort);
                audioDemoPlayer2.play(activity2, string2);
                return;
            case 2:
                AudioDemoPlayer audioDemoPlayer3 = AudioDemoPlayer.INSTANCE;
                Activity activity3 = (ModeDemoActivity) this.target;
                String string3 = ((ModeDemoActivity) this.target).getString(R.string.VolumeLimiter);
                audioDemoPlayer3.play(activity3, string3);
                return;
            case 3:
                AudioDemoPlayer audioDemoPlayer4 = AudioDemoPlayer.INSTANCE;
                Activity activity4 = (ModeDemoActivity) this.target;
                String string4 = ((ModeDemoActivity) this.target).getString(R.string.NoiseReduction);
                audioDemoPlayer4.play(activity4, string4);
                return;
            case 4:
                AudioDemoPlayer audioDemoPlayer5 = AudioDemoPlayer.INSTANCE;
                Activity activity5 = (ModeDemoActivity) this.target;
                String string5 = ((ModeDemoActivity) this.target).getString(R.string.Wind);
                audioDemoPlayer5.play(activity5, string5);
                return;
            case 5:
                AudioDemoPlayer audioDemoPlayer6 = AudioDemoPlayer.INSTANCE;
                Activity activity6 = (ModeDemoActivity) this.target;
                String string6 = ((ModeDemoActivity) this.target).getString(R.string.AutoComfort);
                audioDemoPlayer6.play(activity6, string6);
                return;
            case 6:
                AudioDemoPlayer audioDemoPlayer7 = AudioDemoPlayer.INSTANCE;
                Activity activity7 = (ModeDemoActivity) this.target;
                String string7 = ((ModeDemoActivity) this.target).getString(R.string.VolumeLimiter);
                audioDemoPlayer7.play(activity7, string7);
                return;
            default:
                // Any id outside 0 to 6 throws a NullPointerException.
                throw null;
        }
    }
}

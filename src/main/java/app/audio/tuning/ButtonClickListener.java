/*
 * Forwards a click to the VolumeFragment held in fragment: mode 0 calls setBalanceMode(true),
 * showing separate left/right controls, and mode 1 calls setBalanceMode(false), restoring the
 * single mono control.
 */
package app.audio.tuning;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final Object fragment;

    public ButtonClickListener(int mode, Object fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int md = mode;
        if (md != 0) {
            if (md != 1) {
                throw null;
            }
            ((VolumeFragment) fragment).setBalanceMode(false);
            return;
        }
        ((VolumeFragment) fragment).setBalanceMode(true);
    }
}

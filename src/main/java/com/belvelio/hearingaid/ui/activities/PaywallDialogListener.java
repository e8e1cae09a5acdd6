/*
 * Serves two different buttons with one class, choosing the handler by the id given at
 * construction. Both branches cast target to MainActivity, so it must be one, and they read its
 * alertDialog field at click time rather than at construction.
 */
package com.belvelio.hearingaid.ui.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

/**
 * Two click handlers on a MainActivity dialog. Id 0 only dismisses the dialog. Id 1 opens the
 * paywall and then dismisses.
 */
public final class PaywallDialogListener implements View.OnClickListener {
    // Selects which of the click handlers runs.
    public final int id;

    /**
     * Cast to MainActivity at every click; any other type throws ClassCastException there.
     */
    public final Object target;

    public PaywallDialogListener(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        if (this.id != 0) {
            if (this.id != 1) {
                // Any other id throws a NullPointerException.
                throw null;
            }
            // MainActivity serves as the Context for building the Intent and as the one that
            // starts it.
            Intent intent = new Intent((MainActivity) this.target, PaywallActivity.class);
            ((MainActivity) this.target).startActivity(intent);
            // Dismissal comes after the paywall activity is started. A null dialog throws only
            // after that start.
            AlertDialog alertDialog = ((MainActivity) this.target).alertDialog;
            if (alertDialog != null) {
                alertDialog.dismiss();
            } else {
                throw null;
            }
        } else {
            // The dialog is read now, so this dismisses whichever dialog MainActivity holds at the
            // moment of the click.
            AlertDialog alertDialog2 = ((MainActivity) this.target).alertDialog;
            if (alertDialog2 != null) {
                alertDialog2.dismiss();
            } else {
                throw null;
            }
        }
    }
}

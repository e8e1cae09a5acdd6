/*
 * A stateless dialog button listener that dismisses whatever dialog calls it, so the single shared
 * instance can serve every dialog.
 */
package app.hearing.ui.graph;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener instance = new DismissDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

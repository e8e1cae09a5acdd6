/*
 * Dismisses the dialog whose button was clicked. It holds no state, so the one shared instance can
 * be reused for any dialog.
 */
package app.dallalin;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
  public static final CancelClickListener instance = new CancelClickListener();

  @Override // android.content.DialogInterface.OnClickListener
  public final void onClick(DialogInterface dialogInterface, int which) {
    dialogInterface.dismiss();
  }
}

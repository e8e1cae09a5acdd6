/*
 * Dismisses the dialog whose button was clicked. Being stateless, one shared instance serves every
 * dialog.
 */
package app.dallalin;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
  public static final DismissClickListener instance = new DismissClickListener();

  @Override // android.content.DialogInterface.OnClickListener
  public final void onClick(DialogInterface dialogInterface, int which) {
    dialogInterface.dismiss();
  }
}

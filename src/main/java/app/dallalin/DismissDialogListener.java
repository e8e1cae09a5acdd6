/*
 * Dismisses the dialog given at construction when the view it is attached to is clicked, such as a
 * button inside that dialog.
 */
package app.dallalin;

import android.app.AlertDialog;
import android.view.View;

public final class DismissDialogListener implements View.OnClickListener {
  public final AlertDialog dialog;

  @Override // android.view.View.OnClickListener
  public final void onClick(View view) {
    this.dialog.dismiss();
  }

  public DismissDialogListener(AlertDialog alertDialog) {
    this.dialog = alertDialog;
  }
}

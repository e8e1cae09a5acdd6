/*
 * Deletes the profile at a fixed list position when the dialog button is pressed. The work is
 * handed to DeleteDallaLinTask on the disk executor, so the database is not touched on the click
 * thread.
 */
package app.dallalin;

import android.content.DialogInterface;

import app.hearing.model.DallaLin;
import app.hearing.util.AppExecutors;

public final class DeleteProfileClickListener implements DialogInterface.OnClickListener {
  public final DallaLinFragment owner;
  public final int position;

  @Override // android.content.DialogInterface.OnClickListener
  public final void onClick(DialogInterface dialogInterface, int which) {
    DallaLinFragment dallaLinFragment = this.owner;
    // The entry is read at click time, so position must still index the same profile in
    // hearingTests.
    Object obj = dallaLinFragment.hearingTests.get(this.position);
    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(obj, "hearingTests[position]");
    DallaLin dallaLin = (DallaLin) obj;
    AppExecutors.getInstance().diskIO.execute(new DeleteDallaLinTask(dallaLinFragment, dallaLin));
  }

  public DeleteProfileClickListener(DallaLinFragment dallaLinFragment, int i) {
    this.owner = dallaLinFragment;
    this.position = i;
  }
}

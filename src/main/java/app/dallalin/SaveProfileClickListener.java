/*
 * Saves an edited profile on the disk executor. It deletes the stored record found under
 * profileName, writes the name and icon onto the entry at position, inserts that entry and reloads
 * the list. Both the clicked dialog and the separately held AlertDialog are dismissed at once,
 * without waiting for the background write.
 */
package app.dallalin;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belvelio.hearingaid.database.AdvancedHearingAidDatabase;

import app.hearing.database.DallaLinDao;
import app.hearing.database.DallaLinDaoImpl;
import app.hearing.model.DallaLin;
import app.hearing.util.AppExecutors;

public final class SaveProfileClickListener implements DialogInterface.OnClickListener {
  public final AlertDialog dialog;
  public final DallaLinFragment owner;
  public final int position;
  public final String profileName;
  public final String newName;

  @Override // android.content.DialogInterface.OnClickListener
  public final void onClick(DialogInterface dialogInterface, int which) {
    AppExecutors.getInstance().diskIO.execute(new Runnable() {
      @Override // java.lang.Runnable
      public final void run() {
        // The lookup is by name, not by position. The checkNotNull below stops the task with an
        // exception if no profile has that name, before anything is deleted.
        DallaLin existingProfile = DallaLinFragment.findProfileByName(owner, profileName);
        AdvancedHearingAidDatabase database = owner.database;
        kotlin.jvm.internal.Intrinsics.checkNotNull(database);
        DallaLinDao profileDao = database.getProfileDao();
        kotlin.jvm.internal.Intrinsics.checkNotNull(existingProfile);
        ((DallaLinDaoImpl) profileDao).delete(existingProfile);
        // profileName goes into setName and newName (the icon name) into setIcon.
        owner.hearingTests.get(position).setName(profileName);
        owner.hearingTests.get(position).setIcon(newName);
        AdvancedHearingAidDatabase database2 = owner.database;
        kotlin.jvm.internal.Intrinsics.checkNotNull(database2);
        DallaLinDao profileDao2 = database2.getProfileDao();
        // Delete followed by insert acts as the update. The inserted object is the list entry at
        // position, so position must still point at the edited profile when the task runs.
        Object obj = owner.hearingTests.get(position);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(obj, "hearingTests[position]");
        ((DallaLinDaoImpl) profileDao2).insert((DallaLin) obj);
        DallaLinFragment.loadProfiles(owner);
      }
    });
    dialogInterface.dismiss();
    this.dialog.dismiss();
  }

  public SaveProfileClickListener(DallaLinFragment dallaLinFragment, String name, int i, String label, AlertDialog alertDialog) {
    this.owner = dallaLinFragment;
    this.profileName = name;
    this.position = i;
    this.newName = label;
    this.dialog = alertDialog;
  }
}

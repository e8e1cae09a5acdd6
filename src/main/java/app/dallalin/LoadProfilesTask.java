/*
 * Reloads the profile list from the database into the owner fragment and makes sure it contains a
 * "create new profile" placeholder. It then schedules UpdateProfileListRunnable on the UI thread.
 * The database read happens in run, while the hop through the network executor only posts the
 * refresh with runOnUiThread.
 */
package app.dallalin;

import com.belvelio.hearingaid.R;
import com.belvelio.hearingaid.database.AdvancedHearingAidDatabase;

import java.util.ArrayList;
import java.util.List;

import app.hearing.database.DallaLinDaoImpl;
import app.hearing.model.DallaLin;
import app.hearing.util.AppExecutors;

public final class LoadProfilesTask implements Runnable {
  public final DallaLinFragment owner;

  @Override // java.lang.Runnable
  public final void run() {
    // Does nothing when owner.getActivity() returns null.
    if (this.owner.getActivity() != null) {
      DallaLinFragment dallaLinFragment = this.owner;
      AdvancedHearingAidDatabase database = dallaLinFragment.database;
      kotlin.jvm.internal.Intrinsics.checkNotNull(database);
      List<DallaLin> profiles = ((DallaLinDaoImpl) database.getProfileDao()).getAll();
      // Replaces hearingTests with a new list copied from the query result, so the placeholder can
      // be inserted without modifying the list the DAO returned.
      dallaLinFragment.hearingTests = new ArrayList<>(profiles);
      // Add the "create new profile" entry unless the list already holds one
      boolean missing = true;
      for (DallaLin profile : this.owner.hearingTests) {
        // The match is by name against the localized resource string, so a stored profile with
        // that exact name counts as the placeholder and none is added.
        if (kotlin.jvm.internal.Intrinsics.areEqual((Object) profile.getName(), (Object) this.owner.getString(R.string.create_new_profile))) {
          missing = false;
          break;
        }
      }
      if (missing) {
        DallaLin dallaLin = new DallaLin();
        String string = this.owner.getString(R.string.create_new_profile);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.create_new_profile)");
        dallaLin.setName(string);
        // Index 0 keeps the placeholder first, and UpdateProfileListRunnable relies on this when
        // it falls back to index 1.
        this.owner.hearingTests.add(0, dallaLin);
      }
      AppExecutors.getInstance().networkIO.execute(new Runnable() {
        @Override // java.lang.Runnable
        public final void run() {
          DallaLinFragment dallaLinFragment = LoadProfilesTask.this.owner;
          dallaLinFragment.hearingTests.size();
          dallaLinFragment.requireActivity().runOnUiThread(new UpdateProfileListRunnable(dallaLinFragment));
        }
      });
    }
  }

  public LoadProfilesTask(DallaLinFragment dallaLinFragment) {
    this.owner = dallaLinFragment;
  }
}

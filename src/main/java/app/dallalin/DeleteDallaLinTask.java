/*
 * Deletes one DallaLin through the fragment's database DAO, then tells the user and reloads the
 * list. The delete runs on whatever thread runs this task. A follow-up task is queued on the
 * shared diskIO executor, and that task posts to the UI thread, where Toast and the fragment's
 * views must be used.
 */
package app.dallalin;

import android.widget.Toast;

import app.hearing.database.DallaLinDaoImpl;
import app.hearing.model.DallaLin;
import app.hearing.util.AppExecutors;

import com.belvelio.hearingaid.R;
import com.belvelio.hearingaid.database.AdvancedHearingAidDatabase;

import kotlin.jvm.internal.Intrinsics;

public final class DeleteDallaLinTask implements Runnable {
    public final DallaLinFragment fragment;
    public final DallaLin dallaLin;

    public DeleteDallaLinTask(DallaLinFragment dallaLinFragment, DallaLin dallaLin2) {
        this.fragment = dallaLinFragment;
        this.dallaLin = dallaLin2;
    }

    @Override
    public final void run() {
        // Does nothing at all when getContext() returns null.
        if (this.fragment.getContext() != null) {
            AdvancedHearingAidDatabase database = this.fragment.database;
            // Throws if the fragment's database field has not been set, before anything is
            // deleted.
            Intrinsics.checkNotNull((Object) database);
            ((DallaLinDaoImpl) database.getProfileDao()).delete(this.dallaLin);
            AppExecutors.getInstance().diskIO.execute(new Runnable() {
                @Override
                public final void run() {
                    DeleteDallaLinTask.this.fragment.requireActivity().runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            // requireContext and requireActivity throw if the fragment is no
                            // longer attached when these queued tasks run; unlike the getContext
                            // check above, they do not skip quietly.
                            Toast.makeText(DeleteDallaLinTask.this.fragment.requireContext(), DeleteDallaLinTask.this.fragment.getString(R.string.deleteDallaLinMsg), Toast.LENGTH_SHORT).show();
                            DallaLinFragment.loadProfiles(DeleteDallaLinTask.this.fragment);
                        }
                    });
                }
            });
        }
    }
}

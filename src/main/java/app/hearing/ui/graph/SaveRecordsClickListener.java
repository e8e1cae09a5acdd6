/*
 * Confirms replacing a saved DallaLin record. On click it dismisses the dialogs and finishes
 * HearingGraphResultActivity right away. Meanwhile, on the disk IO executor, it deletes
 * firstRecord, inserts secondRecord and passes secondRecord to saveProfile. The database work runs
 * there rather than on the calling thread. It needs the activity's database field to be non-null,
 * or checkNotNull throws inside the task.
 */
package app.hearing.ui.graph;

import android.content.DialogInterface;

import com.belvelio.hearingaid.database.AdvancedHearingAidDatabase;
import com.belvelio.hearingaid.ui.activities.HearingGraphResultActivity;

import app.hearing.database.DallaLinDaoImpl;
import app.hearing.model.DallaLin;
import app.hearing.util.AppExecutors;

import kotlin.jvm.internal.Intrinsics;

public final class SaveRecordsClickListener implements DialogInterface.OnClickListener {
    public final HearingGraphResultActivity activity;
    public final DallaLin firstRecord;
    public final DallaLin secondRecord;
    public final androidx.appcompat.app.AlertDialog dialog;

    public SaveRecordsClickListener(HearingGraphResultActivity activity, DallaLin firstRecord, DallaLin secondRecord, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.firstRecord = firstRecord;
        this.secondRecord = secondRecord;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AppExecutors.getInstance().diskIO.execute(new Runnable() {
            @Override
            public final void run() {
                AdvancedHearingAidDatabase database = SaveRecordsClickListener.this.activity.database;
                Intrinsics.checkNotNull(database);
                ((DallaLinDaoImpl) database.getProfileDao()).delete(SaveRecordsClickListener.this.firstRecord);
                AdvancedHearingAidDatabase database1 = SaveRecordsClickListener.this.activity.database;
                Intrinsics.checkNotNull(database1);
                ((DallaLinDaoImpl) database1.getProfileDao()).insertAll(new DallaLin[]{SaveRecordsClickListener.this.secondRecord});
                HearingGraphResultActivity.saveProfile(SaveRecordsClickListener.this.activity, SaveRecordsClickListener.this.secondRecord);
            }
        });
        dialog.dismiss();
        SaveRecordsClickListener.this.dialog.dismiss();
        SaveRecordsClickListener.this.activity.finish();
    }
}

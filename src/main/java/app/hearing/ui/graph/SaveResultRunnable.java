/*
 * Can be run from any thread. runOnUiThread moves to the UI thread, or runs at once if already
 * there, before the saveDallaLinMsg text is shown through HearingGraphResultActivity.showToast.
 */
package app.hearing.ui.graph;

import com.belvelio.hearingaid.R;
import com.belvelio.hearingaid.ui.activities.HearingGraphResultActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SaveResultRunnable implements Runnable {
    public final HearingGraphResultActivity activity;

    public SaveResultRunnable(HearingGraphResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                HearingGraphResultActivity activity = SaveResultRunnable.this.activity;
                String string = activity.getString(R.string.saveDallaLinMsg);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.saveDallaLinMsg)");
                HearingGraphResultActivity.showToast(activity, string);
            }
        });
    }
}

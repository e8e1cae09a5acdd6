/*
 * Opens DallaLinActivity while the adapter's dallaLinCount is below
 * AppConstants.HEARING_TEST_LIMIT. Before the activity starts, it stops AudioEffectService if that
 * service is running. At or above the limit it only shows a toast, with the limit formatted into
 * the message.
 */
package app.hearing.ui.test;

import app.hearing.util.AppConstants;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.belvelio.hearingaid.R;
import com.belvelio.hearingaid.services.AudioEffectService;
import com.belvelio.hearingaid.ui.activities.DallaLinActivity;

public final class StartTestClickListener implements View.OnClickListener {
    public final DallaLinAdapter fragment;

    @Override
    public final void onClick(View it) {
        DallaLinAdapter adapter = this.fragment;
        // The test is strict: with a limit of N, a count of N - 1 still opens the activity and a
        // count of N does not.
        if (adapter.dallaLinCount < AppConstants.HEARING_TEST_LIMIT) {
            AudioEffectService.stopIfRunning(adapter.context);
            this.fragment.context.startActivity(new Intent(this.fragment.context, DallaLinActivity.class));
            return;
        }
        Toast.makeText(adapter.context, adapter.context.getString(R.string.maxDallaLinLimitMsg, new Object[]{String.valueOf(AppConstants.HEARING_TEST_LIMIT)}), Toast.LENGTH_SHORT).show();
    }

    public StartTestClickListener(DallaLinAdapter adapter) {
        this.fragment = adapter;
    }
}

package app.hearing.ui.graph;

import android.app.Activity;
import android.util.Log;

import com.belvelio.hearingaid.R;
import com.belvelio.hearingaid.ui.activities.PaywallActivity;

import i.w.t;

import org.json.JSONException;

import app.util.i_2;

public final class PaymentErrorRunnable implements Runnable {
    public final PaywallActivity activity;
    public final JSONException exception;

    public PaymentErrorRunnable(PaywallActivity activity, JSONException exception) {
        this.activity = activity;
        this.exception = exception;
    }

    @Override
    public final void run() {
        Log.e(activity.logTag, a.f.a.c.g0.h_2.a(exception));
        Activity activity = this.activity;
        String string = activity.getString(R.string.errorPayment);
        i_2.b(string, "getString(R.string.errorPayment)");
        t.a(activity, string, String.valueOf(exception.getMessage()));
    }
}

/*
 * Reports a failed payment step on PaywallActivity. It logs the full stack trace of the held
 * JSONException under the activity's log tag, then shows an alert titled with the errorPayment
 * text and carrying the exception message. Because it touches the UI, WxPrepayCallback posts it to
 * the main-thread executor.
 */
package app.hearing.ui.graph;

import android.app.Activity;
import android.util.Log;

import com.belvelio.hearingaid.R;
import com.belvelio.hearingaid.ui.activities.PaywallActivity;

import app.util.AudioUtils;

import org.json.JSONException;

import kotlin.jvm.internal.Intrinsics;

public final class PaymentErrorRunnable implements Runnable {
    public final PaywallActivity activity;
    public final JSONException exception;

    public PaymentErrorRunnable(PaywallActivity activity, JSONException exception) {
        this.activity = activity;
        this.exception = exception;
    }

    @Override
    public final void run() {
        Log.e(activity.logTag, kotlin.ExceptionsKt.stackTraceToString(exception));
        Activity activity = this.activity;
        String string = activity.getString(R.string.errorPayment);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.errorPayment)");
        AudioUtils.showAlert(activity, string, String.valueOf(exception.getMessage()));
    }
}

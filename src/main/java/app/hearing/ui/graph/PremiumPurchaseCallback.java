/*
 * Handles the server reply to a premium purchase and always returns the user to MainActivity with
 * CLEAR_TOP, whether or not the purchase succeeded. On success the ChinaUser refreshes itself from
 * the reply and a success toast is shown. On failure MainActivity instead receives an extra
 * holding the contact-us error text, keyed by the SnackbarMsg string. A malformed reply is
 * rethrown as an unchecked JSONException.
 */
package app.hearing.ui.graph;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.belvelio.hearingaid.R;
import com.belvelio.hearingaid.ui.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.subscription.ChinaUser;
import kotlin.jvm.internal.Intrinsics;

public final class PremiumPurchaseCallback extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<String, kotlin.Unit> {
    public final Activity activity;
    public final String orderId;
    public final ChinaUser user;

    public PremiumPurchaseCallback(Activity activity, String orderId, ChinaUser user) {
        super(1);
        this.activity = activity;
        this.orderId = orderId;
        this.user = user;
    }

    @Override
    public kotlin.Unit invoke(String s) {
        try {
            String strResult = s;
            Intrinsics.checkNotNullParameter(strResult, "it");
            JSONObject jsonResult = new JSONObject(strResult);
            String string = "buyPremium jsonResult " + jsonResult;
            // isNull is true both when msg is absent and when it is JSON null. So {"result":"1"}
            // counts as success, while {"msg":"fail"} takes the error branch.
            if (jsonResult.isNull("msg")) {
                user.updateFromJson(activity, jsonResult);
                Toast.makeText(activity, activity.getString(R.string.Paywall_Success), Toast.LENGTH_SHORT).show();
                Intent intent2 = new Intent(activity, MainActivity.class);
                // CLEAR_TOP closes the activities above an existing MainActivity in the task
                // instead of stacking another copy above the paywall.
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent2);
            } else {
                Intent intent2 = new Intent(activity, MainActivity.class);
                intent2.putExtra(activity.getString(R.string.SnackbarMsg), activity.getString(R.string.errorPremiumContactUs));
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent2);
            }
            return kotlin.Unit.INSTANCE;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without wrapping or declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

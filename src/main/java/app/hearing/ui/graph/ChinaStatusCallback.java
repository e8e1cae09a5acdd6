/*
 * Parses a JSON status reply for the activity's ChinaUser. When the reply's result is the string
 * "1", that user updates itself from the reply. Otherwise a reply with a non-empty msg is only
 * logged. invoke makes the class usable wherever a String-to-Unit callback is expected, and it
 * returns Unit. ChinaStatusFunction also routes its responses to handleChinaUserStatus, so both
 * share one parsing path.
 */
package app.hearing.ui.graph;

import android.util.Log;

import com.belvelio.hearingaid.ui.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.subscription.ChinaUser;
import kotlin.jvm.internal.Intrinsics;

public final class ChinaStatusCallback extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<String, kotlin.Unit> {
    public final MainActivity activity;

    public ChinaStatusCallback(MainActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public kotlin.Unit invoke(String it) {
        handleChinaUserStatus(it);
        return kotlin.Unit.INSTANCE;
    }

    public final void handleChinaUserStatus(String ret) {
        try {
            Intrinsics.checkNotNullParameter(ret, "ret");
            JSONObject jsonObject = new JSONObject(ret);
            // The check uses equals against a String, so {"result":"1"} passes but a numeric
            // {"result":1} does not. A reply with no result field makes get throw JSONException,
            // which is rethrown unchecked below.
            if (Intrinsics.areEqual(jsonObject.get("result"), "1")) {
                ChinaUser chinaUser = activity.chinaUser;
                if (chinaUser != null) {
                    chinaUser.updateFromJson(activity, jsonObject);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("chinaUser");
                    throw null;
                }
            }
            if (jsonObject.has("msg")) {
                if (jsonObject.get("msg").toString().length() > 0) {
                    Log.e(activity.logTag, "error checkChinaUserStatus");
                    return;
                }
            }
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

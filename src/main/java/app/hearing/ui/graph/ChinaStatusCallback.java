package app.hearing.ui.graph;

import android.util.Log;

import com.belvelio.hearingaid.ui.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.subscription.ChinaUser;
import app.util.i_2;

public final class ChinaStatusCallback extends l.i.b.j_2 implements l.i.a.l_2<String, l.f> {
    public final MainActivity activity;

    public ChinaStatusCallback(MainActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public l.f a(String it) {
        handleChinaUserStatus(it);
        return l.f.a;
    }

    public final void handleChinaUserStatus(String ret) {
        try {
            i_2.c(ret, "ret");
            JSONObject jsonObject = new JSONObject(ret);
            if (i_2.a(jsonObject.get("result"), "1")) {
                ChinaUser chinaUser = activity.chinaUser;
                if (chinaUser != null) {
                    chinaUser.updateFromJson(activity, jsonObject);
                    return;
                } else {
                    i_2.b("chinaUser");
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

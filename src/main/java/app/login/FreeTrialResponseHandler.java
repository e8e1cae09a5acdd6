/*
 * Handles the server's reply to a free-trial request during login. A result of "1" refreshes the
 * ChinaUser from the reply, marks the user as logged in, opens OnBoardActivity with the intro flag
 * and closes LoginActivity. Any other result shows an error toast when msg is non-empty and resets
 * the login views. JSON errors escape as the original JSONException.
 */
package app.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.subscription.ChinaUser;

import com.belvelio.hearingaid.LoginActivity;
import com.belvelio.hearingaid.R;
import com.belvelio.hearingaid.onboarding.OnBoardActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONException;
import org.json.JSONObject;

public final class FreeTrialResponseHandler extends Lambda<Unit> implements Function1<String, Unit> {
    public final LoginActivity activity;

    public FreeTrialResponseHandler(LoginActivity loginActivity) {
        super(1);
        this.activity = loginActivity;
    }

    @Override
    public Unit invoke(String ret) {
        try {
            Intrinsics.checkNotNullParameter((String) ret, "it");
            JSONObject jsonResult = new JSONObject((String) ret);
            // Compared with the string "1": org.json returns a JSON number 1 as an Integer, which
            // takes the failure branch.
            if (Intrinsics.areEqual(jsonResult.get("result"), (Object) "1")) {
                LoginActivity loginActivity = this.activity;
                ChinaUser chinaUser = loginActivity.apiClient;
                // A null apiClient throws UninitializedPropertyAccessException. The user is
                // updated before prefs is checked, so a null prefs still leaves that update done.
                if (chinaUser != null) {
                    chinaUser.updateFromJson(loginActivity, jsonResult);
                    SharedPreferences sharedPreferences = loginActivity.prefs;
                    if (sharedPreferences != null) {
                        sharedPreferences.edit().putBoolean(loginActivity.getString(R.string.pLoggedIn), true).apply();
                        Intent intent = new Intent(loginActivity, OnBoardActivity.class);
                        intent.putExtra(loginActivity.getString(R.string.introOnboarding), true);
                        loginActivity.startActivity(intent);
                        // finish runs after startActivity, so the login screen leaves the back
                        // stack once onboarding opens.
                        loginActivity.finish();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("chinaUser");
                    throw null;
                }
            } else {
                // get throws JSONException when msg is missing, so the views are then not reset.
                if (jsonResult.get("msg").toString().length() > 0) {
                    Toast.makeText(this.activity, this.activity.getString(R.string.errorFreeTrial), Toast.LENGTH_LONG).show();
                }
                this.activity.initViews();
            }
            return Unit.INSTANCE;
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    // Rethrows the checked exception unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type variable is erased, which lets the checked exception leave invoke
        // without a throws clause.
        throw (T) thrown;
    }
}

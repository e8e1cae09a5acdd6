/*
 * Reacts to the reply after an SMS code is requested. On success it switches LoginActivity from
 * the phone step to the code step: the button reads Login, the code field appears empty and
 * focused, both fields get focus listeners, and a 60-second countdown starts. On failure it
 * restores the send-code button, and for an illegal number it also shows a toast and resets the
 * views. SignInResponseHandler reaches the same logic through handleSendCodeResponse.
 */
package app.login;

import android.view.View;
import android.widget.Toast;

import com.belvelio.hearingaid.LoginActivity;
import com.belvelio.hearingaid.R;
import com.google.android.material.textfield.TextInputEditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendCodeResponseHandler extends Lambda<Unit> implements Function1<String, Unit> {
    public final LoginActivity activity;

    public SendCodeResponseHandler(LoginActivity loginActivity) {
        super(1);
        this.activity = loginActivity;
    }

    @Override
    public Unit invoke(String ret) {
        handleSendCodeResponse((String) ret);
        return Unit.INSTANCE;
    }

    public final void handleSendCodeResponse(String ret) {
        try {
            // A null reply throws here. That is not a JSONException, so the catch below does not
            // handle it.
            Intrinsics.checkNotNullParameter(ret, "ret");
            JSONObject sendCodeJsonResult = new JSONObject(ret);
            // Only the value "0" means a code was sent.
            if (Intrinsics.areEqual(sendCodeJsonResult.get("result"), (Object) "0")) {
                // From here on, the button and the code field's keyboard action both call
                // LoginActivity.submitSmsCode.
                this.activity.loginButton.setOnClickListener(new SendCodeClickListener(this.activity));
                this.activity.verifyCodeEditText.setOnEditorActionListener(new SubmitEditorListener(this.activity));
                this.activity.loginButton.setText(this.activity.getString(R.string.Login));
                this.activity.verifyCodeLayout.setVisibility(View.VISIBLE);
                this.activity.verifyCodeEditText.requestFocus();
                this.activity.verifyCodeEditText.getText().clear();
                TextInputEditText textInputEditText = (TextInputEditText) this.activity.findViewById(ResourceIds.phone_number_edit_text);
                Intrinsics.checkNotNullExpressionValue(textInputEditText, "phone_number_edit_text");
                // LoginFocusListener is told apart by its first argument: 0 for the phone field, 1
                // for the code field.
                textInputEditText.setOnFocusChangeListener(new LoginFocusListener(0, this.activity));
                this.activity.verifyCodeEditText.setOnFocusChangeListener(new LoginFocusListener(1, this.activity));
                LoginActivity loginActivity = this.activity;
                // 60000 ms in 1000 ms steps: VerifyCountdownTimer shows the seconds left on each
                // tick and calls initViews after 60 s. The running timer is kept in
                // countDownTimer.
                loginActivity.countDownTimer = new VerifyCountdownTimer(loginActivity, 60000L, 1000L).start();
                LoginActivity loginActivity2 = this.activity;
                String string = loginActivity2.getString(R.string.Login);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.Login)");
                loginActivity2.resetLoginButton(string);
                return;
            }
            // An illegal number also resets the views; a failure body without "error_id" does not.
            if (Intrinsics.areEqual(sendCodeJsonResult.opt("error_id"), (Object) "isv.MOBILE_NUMBER_ILLEGAL")) {
                // opt returns null for a missing key, so the check above cannot throw.
                Toast.makeText(this.activity, this.activity.getString(R.string.errorIllegalNumber), Toast.LENGTH_LONG).show();
                this.activity.initViews();
            }
            // Every parsed failure ends here, including the illegal-number case, and the button
            // gets back its send-code label.
            LoginActivity loginActivity3 = this.activity;
            String string2 = loginActivity3.getString(R.string.send_verify_code);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.send_verify_code)");
            loginActivity3.resetLoginButton(string2);
        } catch (JSONException e) {
            // A body that is not JSON, or has no "result", is a failure too.
            this.activity.resetLoginButton(this.activity.getString(R.string.send_verify_code));
        }
    }
}

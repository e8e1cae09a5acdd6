package app.login;

import android.view.View;

import com.belvelio.hearingaid.LoginActivity;

/**
 * Each click runs LoginActivity.submitSmsCode, the same call the code field's keyboard action makes.
 */
public final class SendCodeClickListener implements View.OnClickListener {
    public final LoginActivity activity;

    @Override
    public final void onClick(View view) {
        LoginActivity loginActivity = this.activity;
        loginActivity.submitSmsCode();
    }

    public SendCodeClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }
}

package app.login;

import android.view.KeyEvent;
import android.widget.TextView;

import com.belvelio.hearingaid.LoginActivity;

public final class SubmitEditorListener implements TextView.OnEditorActionListener {
    public final LoginActivity activity;

    public SubmitEditorListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // 2 is EditorInfo.IME_ACTION_GO. Returning false still lets the keyboard do its default
        // handling.
        if (i == 2) {
            LoginActivity loginActivity = this.activity;
            loginActivity.submitSmsCode();
        }
        return false;
    }
}

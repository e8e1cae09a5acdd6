/*
 * Submits the SMS code when the keyboard's Go action is pressed in the field this listener is
 * attached to; other actions do nothing.
 */
package app.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belvelio.hearingaid.LoginActivity;

public final class SubmitEditorListener implements TextView.OnEditorActionListener {
    public final LoginActivity activity;

    public SubmitEditorListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Returning false still lets the keyboard do its default handling.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            this.activity.submitSmsCode();
        }
        return false;
    }
}

package app.login;

import android.view.View;

import com.belvelio.hearingaid.LoginActivity;

public final class LoginFocusListener implements View.OnFocusChangeListener {
    // Selects which of the focus handlers runs.
    public final int id;

    public final LoginActivity target;

    public LoginFocusListener(int id, LoginActivity target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Id 1 only hides the keyboard when focus is lost. Id 0 also runs initViews when focus
        // is gained.
        if (this.id != 0) {
            if (this.id != 1) {
                throw null;
            }
            // A null view skips hiding the keyboard.
            if (!hasFocus && view != null) {
                this.target.hideKeyboard(view);
            }
        } else if (hasFocus) {
            this.target.initViews();
        } else if (view != null) {
            this.target.hideKeyboard(view);
        }
    }
}

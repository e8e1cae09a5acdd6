/*
 * Counts down the verification wait on LoginActivity, showing the remaining seconds and resetting
 * the login views when time runs out.
 */
package app.login;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.belvelio.hearingaid.LoginActivity;

import kotlin.jvm.internal.Intrinsics;

public final class VerifyCountdownTimer extends CountDownTimer {
    public final LoginActivity activity;

    public VerifyCountdownTimer(LoginActivity loginActivity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = loginActivity;
    }

    @Override
    public void onFinish() {
        this.activity.initViews();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        TextView textView = (TextView) this.activity.findViewById(ResourceIds.countdown);
        Intrinsics.checkNotNullExpressionValue(textView, "countdown");
        // millisUntilFinished / 1000 is long division, so the value is already whole before rint:
        // 59800 ms shows 59.
        textView.setText(String.valueOf((int) Math.rint(millisUntilFinished / 1000)));
    }
}

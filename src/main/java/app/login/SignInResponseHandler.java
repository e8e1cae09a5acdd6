package app.login;

import l.f;
import l.i.a.l_2;
import app.util.h_2;
import app.util.i_2;

/**
 * Forwards each String response unchanged to SendCodeResponseHandler.handleSendCodeResponse.
 */
public final class SignInResponseHandler extends h_2 implements l_2<String, f> {
    public final SendCodeResponseHandler handler;

    public SignInResponseHandler(SendCodeResponseHandler sendCodeResponseHandler) {
        super(1, null, "onSignInResponse", "invoke(Ljava/lang/String;)V", 0);
        this.handler = sendCodeResponseHandler;
    }

    @Override
    public Object a(Object p1) {
        i_2.c((String) p1, "p1");
        this.handler.handleSendCodeResponse((String) p1);
        return f.a;
    }
}

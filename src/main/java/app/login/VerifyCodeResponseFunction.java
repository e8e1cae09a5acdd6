package app.login;

import l.f;
import l.i.a.l_2;
import app.util.h_2;
import app.util.i_2;

/**
 * Forwards each String it is invoked with, unchanged, to the LoginResponseHandler it was built
 * with.
 */
public final class VerifyCodeResponseFunction extends h_2 implements l_2<String, f> {
    public final LoginResponseHandler handler;

    public VerifyCodeResponseFunction(LoginResponseHandler loginResponseHandler) {
        super(1, null, "onResponseVerifyCode", "invoke(Ljava/lang/String;)V", 0);
        this.handler = loginResponseHandler;
    }

    @Override
    public Object a(Object p1) {
        i_2.c((String) p1, "p1");
        this.handler.handleResponse((String) p1);
        return f.a;
    }
}

/*
 * Adapts a LoginResponseHandler as a one-argument Kotlin function over a String reply.
 */
package app.login;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class VerifyCodeResponseFunction extends Lambda<Unit> implements Function1<String, Unit> {
    public final LoginResponseHandler handler;

    public VerifyCodeResponseFunction(LoginResponseHandler loginResponseHandler) {
        super(1);
        this.handler = loginResponseHandler;
    }

    @Override
    public Unit invoke(String response) {
        // Rejects a null response before forwarding it, and returns Unit whatever the handler
        // returns.
        Intrinsics.checkNotNullParameter(response, "response");
        this.handler.invoke(response);
        return Unit.INSTANCE;
    }
}

/*
 * Passes a sign-in reply to SendCodeResponseHandler.handleSendCodeResponse, so it is handled
 * exactly like a send-code reply.
 */
package app.login;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class SignInResponseHandler extends Lambda<Unit> implements Function1<String, Unit> {
    public final SendCodeResponseHandler handler;

    public SignInResponseHandler(SendCodeResponseHandler sendCodeResponseHandler) {
        super(1);
        this.handler = sendCodeResponseHandler;
    }

    @Override
    public Unit invoke(String response) {
        // A null response throws here before reaching the shared handler.
        Intrinsics.checkNotNullParameter(response, "response");
        this.handler.handleSendCodeResponse(response);
        return Unit.INSTANCE;
    }
}

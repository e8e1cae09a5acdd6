/*
 * Adapts a ChinaStatusCallback into a String-to-Unit function. Each response is null-checked and
 * then handed to the callback's handleChinaUserStatus, so parsing and state updates happen in one
 * place.
 */
package app.hearing.ui.graph;

import kotlin.jvm.internal.Intrinsics;

public final class ChinaStatusFunction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<String, kotlin.Unit> {
    public final ChinaStatusCallback callback;

    public ChinaStatusFunction(ChinaStatusCallback callback) {
        super(1);
        this.callback = callback;
    }

    @Override
    public final kotlin.Unit invoke(String response) {
        Intrinsics.checkNotNullParameter(response, "response");
        callback.handleChinaUserStatus(response);
        return kotlin.Unit.INSTANCE;
    }
}

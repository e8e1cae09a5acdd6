package app.hearing.ui.graph;

import app.util.i_2;

public final class ChinaStatusFunction extends l.i.b.h_2 implements l.i.a.l_2<String, l.f> {
    public final ChinaStatusCallback callback;

    public ChinaStatusFunction(ChinaStatusCallback callback) {
        super(1, null, "onResponseChinaStatus", "invoke(Ljava/lang/String;)V", 0);
        this.callback = callback;
    }

    @Override
    public final l.f a(String str) {
        String p1 = str;
        i_2.c(p1, "p1");
        callback.handleChinaUserStatus(p1);
        return l.f.a;
    }
}

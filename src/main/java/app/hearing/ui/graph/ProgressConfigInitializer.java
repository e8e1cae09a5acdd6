package app.hearing.ui.graph;

import app.util.i_2;

public final class ProgressConfigInitializer extends l.i.b.j_2 implements l.i.a.l_2<a.e.a.a.j_2, l.f> {
    public static final ProgressConfigInitializer instance = new ProgressConfigInitializer();

    public ProgressConfigInitializer() {
        super(1);
    }

    @Override
    public final l.f a(a.e.a.a.j_2 animation) {
        a.e.a.a.j_2 params = animation;
        i_2.c(params, "$receiver");
        params.d = 100L;
        params.e = 100L;
        return l.f.a;
    }
}

package app.hearing.ui.graph;

import com.belvelio.hearingaid.R;

import app.util.i_2;

public final class ProgressStyleInitializer extends l.i.b.j_2 implements l.i.a.l_2<a.e.a.a.i_2, l.f> {
    public static final ProgressStyleInitializer instance = new ProgressStyleInitializer();

    public ProgressStyleInitializer() {
        super(1);
    }

    @Override
    public final l.f a(a.e.a.a.i_2 style) {
        a.e.a.a.i_2 params = style;
        i_2.c(params, "$receiver");
        params.g = new int[]{-1, -65281, -16711936};
        params.a = 1;
        params.c = R.dimen.progressRadius;
        params.e = R.dimen.progressStroke;
        return l.f.a;
    }
}

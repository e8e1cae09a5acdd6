package app.hearing.ui.graph;

import com.belvelio.hearingaid.R;

import kotlin.jvm.internal.Intrinsics;

public final class ProgressStyleInitializer extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<com.github.razir.progressbutton.ProgressParams, kotlin.Unit> {
    public static final ProgressStyleInitializer instance = new ProgressStyleInitializer();

    public ProgressStyleInitializer() {
        super(1);
    }

    @Override
    public final kotlin.Unit invoke(com.github.razir.progressbutton.ProgressParams style) {
        com.github.razir.progressbutton.ProgressParams params = style;
        Intrinsics.checkNotNullParameter(params, "$receiver");
        params.setProgressColors(new int[]{-1, -65281, -16711936});
        params.setGravity(1);
        params.setProgressRadiusRes(R.dimen.progressRadius);
        params.setProgressStrokeRes(R.dimen.progressStroke);
        return kotlin.Unit.INSTANCE;
    }
}

/*
 * A shared, stateless configuration block for the progress-button library's text change animation.
 * Applied to a TextChangeAnimatorParams receiver, it sets both the fade-in and the fade-out of the
 * button text to 100 milliseconds.
 */
package app.hearing.ui.graph;

import kotlin.jvm.internal.Intrinsics;

public final class ProgressConfigInitializer extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<com.github.razir.progressbutton.TextChangeAnimatorParams, kotlin.Unit> {
    public static final ProgressConfigInitializer instance = new ProgressConfigInitializer();

    public ProgressConfigInitializer() {
        super(1);
    }

    @Override
    public final kotlin.Unit invoke(com.github.razir.progressbutton.TextChangeAnimatorParams animation) {
        com.github.razir.progressbutton.TextChangeAnimatorParams params = animation;
        Intrinsics.checkNotNullParameter(params, "$receiver");
        params.setFadeInMills(100L);
        params.setFadeOutMills(100L);
        return kotlin.Unit.INSTANCE;
    }
}

/*
 * A shared, stateless configuration block for the progress indicator drawn inside a button.
 * Applied to a ProgressParams receiver, it sets the spinner colors to white, magenta and green and
 * places the spinner after the button text. It takes the radius and stroke width from the
 * progressRadius and progressStroke dimension resources.
 */
package app.hearing.ui.graph;

import android.graphics.Color;

import com.belvelio.hearingaid.R;
import com.github.razir.progressbutton.DrawableButton;

import kotlin.jvm.internal.Intrinsics;

public final class ProgressStyleInitializer extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<com.github.razir.progressbutton.ProgressParams, kotlin.Unit> {
    public static final ProgressStyleInitializer instance = new ProgressStyleInitializer();

    public ProgressStyleInitializer() {
        super(1);
    }

    @Override
    public final kotlin.Unit invoke(com.github.razir.progressbutton.ProgressParams params) {
        Intrinsics.checkNotNullParameter(params, "$receiver");
        params.setProgressColors(new int[]{Color.WHITE, Color.MAGENTA, Color.GREEN});
        params.setGravity(DrawableButton.GRAVITY_TEXT_END);
        params.setProgressRadiusRes(R.dimen.progressRadius);
        params.setProgressStrokeRes(R.dimen.progressStroke);
        return kotlin.Unit.INSTANCE;
    }
}

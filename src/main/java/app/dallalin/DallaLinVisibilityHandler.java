/*
 * Applies one visibility value to the result views of a HearingGraphFragment: the two answer
 * buttons and the image layout, so they show or hide together. It extends Kotlin's Lambda with
 * arity 1, so it can be passed wherever a one-argument Kotlin function taking an Int is expected.
 */
package app.dallalin;

import android.widget.Button;
import android.widget.RelativeLayout;

import app.login.ResourceIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DallaLinVisibilityHandler extends Lambda<Unit> implements Function1<Integer, Unit> {
    public final HearingGraphFragment fragment;

    public DallaLinVisibilityHandler(HearingGraphFragment hearingGraphFragment) {
        super(1);
        this.fragment = hearingGraphFragment;
    }

    @Override
    public Unit invoke(Integer visibility) {
        // Unboxes the Integer, so a null argument throws here before any view changes.
        setResultVisibility(((Number) visibility).intValue());
        return Unit.INSTANCE;
    }

    public final void setResultVisibility(int visibility) {
        // Views are looked up through the fragment's cache. If one is missing, the null check
        // after it throws, and the views already updated keep the new visibility.
        Button button = (Button) this.fragment.findCachedView(ResourceIds.notHearing);
        Intrinsics.checkNotNullExpressionValue(button, "notHearing");
        button.setVisibility(visibility);
        Button button2 = (Button) this.fragment.findCachedView(ResourceIds.canhearing);
        Intrinsics.checkNotNullExpressionValue(button2, "canhearing");
        button2.setVisibility(visibility);
        RelativeLayout relativeLayout = (RelativeLayout) this.fragment.findCachedView(ResourceIds.dallaLinImageLayout);
        Intrinsics.checkNotNullExpressionValue(relativeLayout, "dallaLinImageLayout");
        relativeLayout.setVisibility(visibility);
    }
}

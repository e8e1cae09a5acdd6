package app.dallalin;

import android.widget.Button;
import android.widget.RelativeLayout;

import app.login.ResourceIds;

import l.f;
import l.i.a.l_2;
import app.util.i_2;
import app.util.j_2;

/**
 * Applies one View visibility value to both answer buttons and the test image together, so they
 * never disagree.
 */
public final class DallaLinVisibilityHandler extends j_2 implements l_2<Integer, f> {
    public final HearingGraphFragment fragment;

    public DallaLinVisibilityHandler(HearingGraphFragment hearingGraphFragment) {
        super(1);
        this.fragment = hearingGraphFragment;
    }

    @Override
    public Object a(Object visibility) {
        // The boxed argument is unboxed here, so a null argument throws NullPointerException.
        setResultVisibility(((Number) visibility).intValue());
        return f.a;
    }

    public final void setResultVisibility(int visibility) {
        Button button = (Button) this.fragment.findCachedView(ResourceIds.notHearing);
        i_2.b(button, "notHearing");
        button.setVisibility(visibility);
        Button button2 = (Button) this.fragment.findCachedView(ResourceIds.canhearing);
        i_2.b(button2, "canhearing");
        button2.setVisibility(visibility);
        RelativeLayout relativeLayout = (RelativeLayout) this.fragment.findCachedView(ResourceIds.dallaLinImageLayout);
        i_2.b(relativeLayout, "dallaLinImageLayout");
        relativeLayout.setVisibility(visibility);
    }
}

package app.hearing.ui.graph;

import com.belvelio.hearingaid.R;
import com.belvelio.hearingaid.ui.activities.ModeDemoActivity;
import com.google.android.material.tabs.TabLayout;

import app.util.i_2;

public final class ModeTabListener implements TabLayout.d {
    public final ModeDemoActivity activity;

    public ModeTabListener(ModeDemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(TabLayout.g tab) {
        i_2.c(tab, "tab");
    }

    @Override
    public void b(TabLayout.g tab) {
        i_2.c(tab, "tab");
        if (i_2.a(tab.b, activity.getString(R.string.indoor))) {
            ModeDemoActivity activity = ModeTabListener.this.activity;
            String string = activity.getString(R.string.indoor);
            i_2.b(string, "getString(R.string.indoor)");
            ModeDemoActivity.selectMode(activity, string);
        } else if (i_2.a(tab.b, activity.getString(R.string.outdoor))) {
            ModeDemoActivity activity = ModeTabListener.this.activity;
            String string = activity.getString(R.string.outdoor);
            i_2.b(string, "getString(R.string.outdoor)");
            ModeDemoActivity.selectMode(activity, string);
        } else if (i_2.a(tab.b, activity.getString(R.string.tv))) {
            ModeDemoActivity activity = ModeTabListener.this.activity;
            String string = activity.getString(R.string.tv);
            i_2.b(string, "getString(R.string.tv)");
            ModeDemoActivity.selectMode(activity, string);
        }
    }

    @Override
    public void c(TabLayout.g tab) {
        i_2.c(tab, "tab");
    }
}

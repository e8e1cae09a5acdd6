/*
 * Turns tab selection in ModeDemoActivity into a listening mode. The selected tab's label is
 * compared with the indoor, outdoor and tv string resources, and the matching string is passed to
 * ModeDemoActivity.applyMode. Reselecting or leaving a tab only null-checks it, so tapping the
 * current tab again reapplies nothing.
 */
package app.hearing.ui.graph;

import com.belvelio.hearingaid.R;
import com.belvelio.hearingaid.ui.activities.ModeDemoActivity;
import com.google.android.material.tabs.TabLayout;

import kotlin.jvm.internal.Intrinsics;

public final class ModeTabListener implements TabLayout.OnTabSelectedListener {
    public final ModeDemoActivity activity;

    public ModeTabListener(ModeDemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        Intrinsics.checkNotNullParameter(tab, "tab");
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Intrinsics.checkNotNullParameter(tab, "tab");
        // Matching is by displayed text. A tab labelled exactly as R.string.outdoor calls
        // applyMode with that same string, and a tab whose text matches none of the three changes
        // nothing. Tab labels and these three resources must stay identical for a mode to apply.
        if (Intrinsics.areEqual(tab.getText(), activity.getString(R.string.indoor))) {
            ModeDemoActivity activity = ModeTabListener.this.activity;
            String string = activity.getString(R.string.indoor);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.indoor)");
            ModeDemoActivity.applyMode(activity, string);
        } else if (Intrinsics.areEqual(tab.getText(), activity.getString(R.string.outdoor))) {
            ModeDemoActivity activity = ModeTabListener.this.activity;
            String string = activity.getString(R.string.outdoor);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.outdoor)");
            ModeDemoActivity.applyMode(activity, string);
        } else if (Intrinsics.areEqual(tab.getText(), activity.getString(R.string.tv))) {
            ModeDemoActivity activity = ModeTabListener.this.activity;
            String string = activity.getString(R.string.tv);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.tv)");
            ModeDemoActivity.applyMode(activity, string);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        Intrinsics.checkNotNullParameter(tab, "tab");
    }
}

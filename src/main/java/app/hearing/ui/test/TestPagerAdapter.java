/*
 * Supplies a two-tab pager. Titles come from string resources, position 0 gets a new
 * HearingGraphFragment and any other position gets a ManualInputFragment. The page count follows
 * the length of tabTitles, so the title order must match getItem's order.
 */
package app.hearing.ui.test;

import android.content.Context;

import com.belvelio.hearingaid.R;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.dallalin.HearingGraphFragment;
import app.dallalin.ManualInputFragment;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class TestPagerAdapter extends FragmentPagerAdapter {
    public Fragment currentFragment;
    public final String[] tabTitles;
    public HashMap<String, Fragment> fragments = new HashMap<>();

    @Override
    public int getCount() {
        return this.tabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 yields ManualInputFragment; with two titles that is only
        // position 1.
        return position == 0 ? new HearingGraphFragment() : new ManualInputFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String charSequence = tabTitles[position];
        Intrinsics.checkNotNullExpressionValue(charSequence, "testTabs[position]");
        return charSequence;
    }

    public TestPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        Intrinsics.checkNotNullParameter(fm, "fm");
        Intrinsics.checkNotNullParameter(context, "context");
        // Index 0 titles the graph page and index 1 titles the manual input page, matching
        // getItem.
        this.tabTitles = new String[]{context.getString(R.string.dallaLin), context.getString(R.string.manualInput)};
    }
}

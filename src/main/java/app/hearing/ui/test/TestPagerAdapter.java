package app.hearing.ui.test;

import android.content.Context;

import com.belvelio.hearingaid.R;

import i.k.d.f0;
import i.k.d.m0;
import i.k.d.m_2;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

/**
 * Page count and titles both come from tabTitles, so a new tab needs a title here first.
 */
public final class TestPagerAdapter extends m0 {
    public m_2 currentFragment;
    public final String[] tabTitles;
    public HashMap<String, m_2> fragments = new HashMap<>();

    @Override
    public int a() {
        return this.tabTitles.length;
    }

    @Override
    public CharSequence a(int position) {
        String charSequence = tabTitles[position];
        Intrinsics.checkNotNullExpressionValue(charSequence, "testTabs[position]");
        return charSequence;
    }

    public TestPagerAdapter(f0 fm, Context context) {
        super(fm);
        Intrinsics.checkNotNullParameter(fm, "fm");
        Intrinsics.checkNotNullParameter(context, "context");
        // Array order is tab order: the hearing test is position 0 and manual input is position 1.
        this.tabTitles = new String[]{context.getString(R.string.dallaLin), context.getString(R.string.manualInput)};
    }
}

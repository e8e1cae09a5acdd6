/*
 * Shows a tabbed screen. A ViewPager filled by a TestPagerAdapter is linked to a TabLayout, so
 * tabs and pages stay in step, and a back button finishes the activity. Views are fetched through
 * findCachedViewById, which stores findViewById results in a map. The adapter is kept in a field
 * so that onDestroy can detach and release it.
 */
package com.belvelio.hearingaid.ui.activities;

import app.login.ResourceIds;
import app.hearing.ui.test.TestPagerAdapter;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import com.belvelio.hearingaid.R;
import com.google.android.material.tabs.TabLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;

public final class DallaLinActivity extends AppCompatActivity {

    public TestPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_hearing_test);
        ((ImageButton) this.findCachedViewById(ResourceIds.dallaLinBackBtn)).setOnClickListener((new View.OnClickListener() {
            public final void onClick(View it) {
                DallaLinActivity.this.finish();
            }
        }));
        FragmentManager fm = this.getSupportFragmentManager();
        Context appCtx = this.getBaseContext();
        // The adapter gets the support fragment manager and the base context.
        this.pagerAdapter = new TestPagerAdapter(fm, appCtx);
        ViewPager pager = (ViewPager)this.findCachedViewById(ResourceIds.pager);
        pager.setAdapter(this.pagerAdapter);
        ((TabLayout)this.findCachedViewById(ResourceIds.tab_layout)).setupWithViewPager((ViewPager)this.findCachedViewById(ResourceIds.pager));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ViewPager pager = (ViewPager)this.findCachedViewById(ResourceIds.pager);
        // This detaches the adapter from the pager, and the next line drops this activity's own
        // reference to it.
        pager.setAdapter(null);
        this.pagerAdapter = null;
    }

    /**
     * A lazily created map from view id to View, boxed as an Integer key. It may hold null for ids
     * that have no view.
     */
    public HashMap viewCache;

    // Looks up a view by id once and caches it for later calls.
    public View findCachedViewById(int tab) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View cachedView = (View)this.viewCache.get(tab);
        View view;
        // A null entry counts as a miss. So an id whose lookup found nothing is searched again on
        // every call instead of being served from the map.
        if (cachedView == null) {
            View aView = this.findViewById(tab);
            this.viewCache.put(tab, aView);
            view = aView;
        } else {
            view = cachedView;
        }
        return view;
    }


    // Volume key presses are consumed here.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for volume keys skips super, so the default handling, which would change
        // the volume, never runs for them. Every other key goes to the default handling.
        return ( keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || super.onKeyDown(keyCode, event);
    }
}

/*
 * Shows a privacy text screen. The text view scrolls its own content through
 * ScrollingMovementMethod, and the exit image closes the activity.
 */
package com.belvelio.hearingaid.ui.activities;

import app.login.ResourceIds;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelio.hearingaid.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

public final class PrivacyActivity extends AppCompatActivity {

    public String logTag = "PrivacyActivityDebug";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookups below, because findViewCached searches it and
        // caches what it finds.
        this.setContentView(R.layout.activity_privacy);
        ((TextView)this.findViewCached(ResourceIds.privacyTxtView2)).setMovementMethod(new ScrollingMovementMethod());
        ((ImageView)this.findViewCached(ResourceIds.privacyExitBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PrivacyActivity.this.finish();
            }
        });
    }

    public HashMap viewCache;

    /**
     * Stores the findViewById result for each id in viewCache, which is created on first use.
     * Stored nulls are looked up again on the next call.
     */
    public View findViewCached(final int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = null;
        view = (View) viewCache.get(id);
        if (view == null) {

            view = this.findViewById(id);
            viewCache.put(id, view);

        }
        return view;
    }
}

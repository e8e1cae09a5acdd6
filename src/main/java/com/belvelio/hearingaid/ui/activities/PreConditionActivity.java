/*
 * Shows a start screen whose button opens MainActivity and removes this screen from the back
 * stack. Back closes the screen through finishAfterTransition. Views come from findViewCached,
 * which stores each findViewById result by id.
 */
package com.belvelio.hearingaid.ui.activities;

import app.login.ResourceIds;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belvelio.hearingaid.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

public final class PreConditionActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_pre_condition);

        ((Button) this.findViewCached(ResourceIds.startApp))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {

                        PreConditionActivity.this
                                .startActivity(
                                        new Intent(PreConditionActivity.this,
                                                MainActivity.class));
                        // Finishing after starting MainActivity means that pressing back in
                        // MainActivity does not return here.
                        PreConditionActivity.this.finish();
                    }
                });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");

    }

    @Override
    public void onBackPressed() {
       // Replaces the default back handling. finishAfterTransition reverses an active activity
       // transition before finishing, or simply finishes when there is none.
       finishAfterTransition();
    }

    public HashMap viewCache;

    /**
     * Looks up a view once per id and serves later calls from viewCache. A null result is looked
     * up again next time, since get cannot tell it apart from a miss.
     */
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        Object view = null;
        view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }

        return (View) view;
    }


}

/*
 * Shows a partner code entry screen that can be opened from a link. The code query parameter of
 * the launching intent's data URI is put into the input field, which is forced to upper case. The
 * enter and exit buttons share PartnerCodeListener and are told apart by kind 0 and kind 1.
 */
package com.belvelio.hearingaid.ui.activities;

import app.login.ResourceIds;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.belvelio.hearingaid.R;
import com.google.android.material.button.MaterialButton;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.HashMap;

public final class PartnerCodeActivity extends AppCompatActivity {
    public HashMap viewCache;

    public String logTag = "PartnerCodeActivityDebug";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_partner);

        final Intent intent = this.getIntent();
        final Uri urlForPartnerCode = intent.getData();
        // With no data URI, or no code parameter, partnerCode is null and the field starts empty.
        String partnerCode = urlForPartnerCode != null ? urlForPartnerCode.getQueryParameter("code") : null;

        ((EditText) this.findViewCached(ResourceIds.partnerCode)).setText(partnerCode);
        EditText partnerCodeInput = (EditText) this.findViewCached(ResourceIds.partnerCode);
        EditText partnerCodeField = (EditText) this.findViewCached(ResourceIds.partnerCode);
        InputFilter[] filters = partnerCodeField.getFilters();
        InputFilter.AllCaps allCaps = new InputFilter.AllCaps();
        // Append the all-caps filter to the existing filters
        int length = filters.length;
        // Copies the field's existing filters into an array one slot longer and puts AllCaps in
        // the last slot, so the earlier filters keep applying.
        Object[] result = Arrays.copyOf(filters, length + 1);
        result[length] = allCaps;
        partnerCodeInput.setFilters((InputFilter[]) result);
        // Setting the text again once the filters are in place runs the prefilled code through
        // AllCaps. The first setText ran before the filter existed.
        partnerCodeInput.setText(partnerCode);
        MaterialButton enterButton = (MaterialButton) this.findViewCached(ResourceIds.partnerCodeEnterBtn);

        // Kind 0 submits the code and kind 1 closes the screen.
        enterButton
                .setOnClickListener(new PartnerCodeListener(0, this));
        ((ImageButton) this.findViewCached(ResourceIds.promotionExitBtn)).setOnClickListener(new PartnerCodeListener(1, this));
    }

    public View findViewCached(final int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View cachedView = (View) viewCache.get(id);
        if (cachedView == null) {
            cachedView = findViewById(id);
            viewCache.put(id, cachedView);
        }

        return cachedView;
    }
}

/*
 * Runs as the one-argument callback that receives the server's raw partnerCode answer as a String
 * and updates PartnerCodeActivity from it. The enter button is enabled again and its label
 * restored before any parsing, so it comes back even when the answer is not valid JSON.
 */
package com.belvelio.hearingaid.ui.activities;

import app.login.ResourceIds;

import android.widget.EditText;
import android.widget.Toast;

import com.belvelio.hearingaid.R;
import com.github.razir.progressbutton.DrawableButtonExtensionsKt;
import com.google.android.material.button.MaterialButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the partnerCode response. The enter button leaves its progress state first; a result of
 * "1" confirms with a toast and closes the screen, any other sets the answer's "msg" as the code
 * field's error.
 */
public final class PartnerCodeResponseFunction extends Lambda<Unit> implements Function1<String, Unit> {
    /**
     * The screen whose views and finish() the callback uses; this object keeps a reference to it
     * for as long as the callback itself is kept.
     */
    public final PartnerCodeActivity activity;

    public PartnerCodeResponseFunction(PartnerCodeActivity activity) {
        // Arity 1 matches the single String parameter of Function1.
        super(1);
        this.activity = activity;
    }

    @Override
    public Unit invoke(String ret) {
        Intrinsics.checkNotNullParameter(ret, "ret");
        MaterialButton enterButton = (MaterialButton) activity.findViewCached(ResourceIds.partnerCodeEnterBtn);
        enterButton.setEnabled(true);
        // hideProgress replaces the spinner drawable with the R.string.enter label.
        DrawableButtonExtensionsKt.hideProgress(enterButton, R.string.enter);
        try {
            JSONObject res = new JSONObject(ret);
            // The check uses String.equals, so a numeric 1 in the JSON, which get returns as an
            // Integer, does not count as success; a missing "result" key throws JSONException.
            if ("1".equals(res.get("result"))) {
                Toast.makeText(activity, activity.getString(R.string.partnerCodeAccepted), Toast.LENGTH_SHORT).show();
                activity.finish();
            } else {
                ((EditText) activity.findViewCached(ResourceIds.partnerCode)).setError(res.getString("msg"));
            }
        } catch (JSONException e) {
            // A malformed answer, or one without "msg", is only printed: the field shows no error
            // and the screen stays open.
            e.printStackTrace();
        }
        return Unit.INSTANCE;
    }
}

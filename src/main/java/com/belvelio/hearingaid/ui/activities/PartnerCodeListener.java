/*
 * Handles clicks on the partner code screen: kind 1 closes it, and kind 0 checks the entered code
 * and posts it as JSON to a remote endpoint. The request runs on the shared networkIO executor
 * through HttpTask, with a PartnerCodeResponseFunction built on the same activity. Meanwhile the
 * enter button is disabled and shows a progress indicator.
 */
package com.belvelio.hearingaid.ui.activities;

import app.common.base.network.HttpTask;
import app.hearing.util.AppExecutors;
import app.login.ResourceIds;
import app.hearing.ui.graph.ProgressConfigInitializer;
import app.hearing.ui.graph.ProgressStyleInitializer;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvelio.hearingaid.R;
import com.google.android.material.button.MaterialButton;

import com.github.razir.progressbutton.ButtonTextAnimatorExtensionsKt;
import com.github.razir.progressbutton.DrawableButtonExtensionsKt;
import com.github.razir.progressbutton.ProgressButtonHolderKt;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Click handler for PartnerCodeActivity.
 */
public final class PartnerCodeListener implements View.OnClickListener {
    /**
     * Chooses the action: 0 submits the code and 1 finishes the activity.
     */
    public final int kind;
    public final PartnerCodeActivity target;

    public PartnerCodeListener(int kind, PartnerCodeActivity target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        final int targetID = kind;
        String partnerCode;
        if (targetID != 0) {
            if (targetID != 1) {
                // Any kind other than 0 or 1 throws a NullPointerException.
                throw null;
            } else {
                this.target.finish();
            }
        } else {
            EditText codeField = (EditText) this.target.findViewCached(ResourceIds.partnerCode);
            // Only a zero-length entry is rejected, so an entry of spaces passes and is sent as
            // typed. On empty input the error is shown on the field itself and no request is made.
            boolean isEmpty = codeField.getText().toString().length() == 0;
            if (isEmpty) {
                EditText errorField = (EditText) this.target.findViewCached(ResourceIds.partnerCode);

                errorField.setError(this.target.getString(R.string.EmptyPartnerCode));
            } else {

                codeField = (EditText) this.target.findViewCached(ResourceIds.partnerCode);
                partnerCode = codeField.getText().toString();

                MaterialButton enterButton;
                Button thisButton = (MaterialButton) this.target.findViewCached(ResourceIds.partnerCodeEnterBtn);
                // Disabling the button first keeps further taps from starting another request
                // while this one is pending.
                thisButton.setEnabled(false);
                enterButton = (MaterialButton) this.target.findViewCached(ResourceIds.partnerCodeEnterBtn);
                // The binding, the text animator and the progress display are applied in that
                // order to the same cached enter button.
                ProgressButtonHolderKt.bindProgressButton(this.target, enterButton);
                enterButton = (MaterialButton) this.target.findViewCached(ResourceIds.partnerCodeEnterBtn);
                ButtonTextAnimatorExtensionsKt.attachTextChangeAnimator(enterButton, ProgressConfigInitializer.instance);
                enterButton = (MaterialButton) this.target.findViewCached(ResourceIds.partnerCodeEnterBtn);
                DrawableButtonExtensionsKt.showProgress(enterButton, ProgressStyleInitializer.instance);
                // The body is a one-field JSON object. For example, an entry of ABC123 becomes
                // {"partnerCode":"ABC123"}.
                HashMap<String, String> content = new HashMap<>();
                content.put("partnerCode", partnerCode);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        new JSONObject(content).toString());
                // A POST carrying an API key header. A new OkHttpClient is created for this single
                // call.
                Request request = new Request.Builder()
                        .url("https://api.hearing-app.example/api.php/partnerCode")
                        .addHeader("X-API-Key", "YOUR_API_KEY")
                        .method("POST", body)
                        .build();
                // The call runs off the main thread on the networkIO executor, so onClick returns
                // at once with the button still disabled and showing progress.
                AppExecutors.getInstance().networkIO.execute(new HttpTask(new OkHttpClient().newCall(request),
                        new PartnerCodeResponseFunction(this.target)));
            }
        }

    }
}

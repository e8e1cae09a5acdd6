/*
 * Normalizes ManualInputFragment's db4000 field after each edit and copies its value into the
 * selected ear's settings. afterTextChanged turns blank text into "0", puts AppConstants.MAX_DB in
 * place of too-large values and drops leading zeros, moving the cursor to the end after each
 * rewrite. It then stores EditTextHelper.getDbValue of the field as freq4000.
 */
package app.dallalin;

import app.login.ResourceIds;
import app.hearing.util.AppConstants;
import app.support.text.edit.EditTextHelper;
import kotlin.jvm.internal.Intrinsics;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class Db4000TextWatcher implements TextWatcher {
    public final ManualInputFragment fragment;

    public Db4000TextWatcher(ManualInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        EditText editText = (EditText) this.fragment.findCachedView(ResourceIds.db4000);
        Intrinsics.checkNotNullExpressionValue(editText, "db4000");
        CharSequence text = editText.getText();
        Intrinsics.checkNotNullExpressionValue(text, "db4000.text");
        if ((text.length() > 0 ? 1 : 0) != 0) {
            // Values above fragment.defaultLevel are replaced with AppConstants.MAX_DB.
            if (EditTextHelper.getDbValue((EditText) this.fragment.findCachedView(ResourceIds.db4000), "db4000") > this.fragment.defaultLevel) {
                ((EditText) this.fragment.findCachedView(ResourceIds.db4000)).setText(String.valueOf(AppConstants.MAX_DB));
                // The setText above ran this watcher again on the new text before returning, so
                // that nested call has already normalized and stored it; moving the cursor
                // afterwards keeps further typing at the end.
                EditTextHelper.moveCursorToEnd((EditText) this.fragment.findCachedView(ResourceIds.db4000), "db4000", (EditText) this.fragment.findCachedView(ResourceIds.db4000));
            } else {
                EditText editText2 = (EditText) this.fragment.findCachedView(ResourceIds.db4000);
                Intrinsics.checkNotNullExpressionValue(editText2, "db4000");
                // Rewrites text of two or more characters whose getDbValue is below 10 as its
                // Integer.parseInt form, which drops leading zeros, e.g. "07" becomes "7"; a
                // single character is left as typed.
                if (editText2.getText().toString().length() > 1 && EditTextHelper.getDbValue((EditText) this.fragment.findCachedView(ResourceIds.db4000), "db4000") < 10) {
                    ((EditText) this.fragment.findCachedView(ResourceIds.db4000)).setText(String.valueOf(Integer.parseInt(((EditText) this.fragment.findCachedView(ResourceIds.db4000)).getText().toString())));
                    EditTextHelper.moveCursorToEnd((EditText) this.fragment.findCachedView(ResourceIds.db4000), "db4000", (EditText) this.fragment.findCachedView(ResourceIds.db4000));
                }
            }
        } else {
            ((EditText) this.fragment.findCachedView(ResourceIds.db4000)).setText("0");
            // The blanked field has just been set to "0", so the value stored below is read from
            // "0" and the cursor sits after it.
            EditTextHelper.moveCursorToEnd((EditText) this.fragment.findCachedView(ResourceIds.db4000), "db4000", (EditText) this.fragment.findCachedView(ResourceIds.db4000));
        }
        // leftEarSelected decides which side's freq4000 receives the value.
        if (this.fragment.leftEarSelected) {
            // Reads the field after any rewrite above, so the stored value matches the text now
            // shown.
            this.fragment.leftSettings.freq4000 = EditTextHelper.getDbValue((EditText) this.fragment.findCachedView(ResourceIds.db4000), "db4000");
        } else {
            this.fragment.rightSettings.freq4000 = EditTextHelper.getDbValue((EditText) this.fragment.findCachedView(ResourceIds.db4000), "db4000");
        }
    }
}

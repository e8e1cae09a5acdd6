/*
 * Normalizes the 500 Hz dB field after every edit and copies its value into the settings of the
 * ear the fragment currently has selected. afterTextChanged reads the field through the fragment's
 * view cache and rewrites text that is above the limit, has a leading zero or is empty. It then
 * writes the parsed value to leftSettings.freq500 or rightSettings.freq500. Every rewrite goes
 * through setText and fires this watcher again, so each rewrite must yield text that the next pass
 * keeps.
 */
package app.dallalin;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.support.text.edit.EditTextHelper;
import app.login.ResourceIds;
import app.hearing.util.AppConstants;

public final class Db500TextWatcher implements TextWatcher {
  /**
   * Supplies the view cache, defaultLevel, the ear flag and both ear settings objects used by
   * afterTextChanged.
   */
  public final ManualInputFragment fragment;

  @Override // android.text.TextWatcher
  public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
  }

  @Override // android.text.TextWatcher
  public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
  }

  @Override // android.text.TextWatcher
  public void afterTextChanged(Editable editable) {
    EditText editText = (EditText) this.fragment.findCachedView(ResourceIds.db500);
    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(editText, "db500");
    CharSequence text = editText.getText();
    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text, "db500.text");
    boolean hasText = true;
    if (text.length() <= 0) {
      hasText = false;
    }
    // Text present means the value is range-checked. An empty field is set to "0", which the
    // re-entered call keeps, since it is a single character.
    if (hasText) {
      // Values above defaultLevel are reset to AppConstants.MAX_DB.
      if (EditTextHelper.getDbValue((EditText) this.fragment.findCachedView(ResourceIds.db500), "db500") > this.fragment.defaultLevel) {
        EditText editText2 = (EditText) this.fragment.findCachedView(ResourceIds.db500);
        editText2.setText(String.valueOf(AppConstants.MAX_DB));
        EditText editText3 = (EditText) this.fragment.findCachedView(ResourceIds.db500);
        EditTextHelper.moveCursorToEnd((EditText) this.fragment.findCachedView(ResourceIds.db500), "db500", editText3);
      } else {
        EditText editText4 = (EditText) this.fragment.findCachedView(ResourceIds.db500);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(editText4, "db500");
        // Strips leading zeros. For "07", the length is 2 and the value is below 10, so
        // Integer.parseInt gives 7 and the field is rewritten as "7", a single character the next
        // pass does not touch.
        if (editText4.getText().toString().length() > 1 && EditTextHelper.getDbValue((EditText) this.fragment.findCachedView(ResourceIds.db500), "db500") < 10) {
          EditText editText5 = (EditText) this.fragment.findCachedView(ResourceIds.db500);
          EditText editText6 = (EditText) this.fragment.findCachedView(ResourceIds.db500);
          kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(editText6, "db500");
          editText5.setText(String.valueOf(Integer.parseInt(editText6.getText().toString())));
          EditText editText7 = (EditText) this.fragment.findCachedView(ResourceIds.db500);
          // Each rewrite is followed by moving the cursor to the end of the new text, so input
          // continues after it.
          EditTextHelper.moveCursorToEnd((EditText) this.fragment.findCachedView(ResourceIds.db500), "db500", editText7);
        }
      }
    } else {
      ((EditText) this.fragment.findCachedView(ResourceIds.db500)).setText("0");
      EditText editText8 = (EditText) this.fragment.findCachedView(ResourceIds.db500);
      EditTextHelper.moveCursorToEnd((EditText) this.fragment.findCachedView(ResourceIds.db500), "db500", editText8);
    }
    // Reached on every pass, including the re-entered ones, so the value stored last matches the
    // text that stays in the field.
    ManualInputFragment manualInputFragment = this.fragment;
    if (manualInputFragment.leftEarSelected) {
      manualInputFragment.leftSettings.freq500 = EditTextHelper.getDbValue((EditText) manualInputFragment.findCachedView(ResourceIds.db500), "db500");
    } else {
      manualInputFragment.rightSettings.freq500 = EditTextHelper.getDbValue((EditText) manualInputFragment.findCachedView(ResourceIds.db500), "db500");
    }
  }

  public Db500TextWatcher(ManualInputFragment manualInputFragment) {
    this.fragment = manualInputFragment;
  }
}

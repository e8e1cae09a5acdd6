/*
 * Each helper first passes its view to require, which throws NullPointerException with the message
 * "<name> must not be null"; nothing here is caught.
 */
package app.support.text.edit;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Small helpers for the manual-input fields and the mode demo screen. Each takes the name of the
 * view it is given, so a missing view fails with that name in the message.
 */
public final class EditTextHelper {
    private EditTextHelper() {
    }

    private static <T> T require(T view, String name) {
        if (view == null) {
            throw new NullPointerException(name + " must not be null");
        }
        return view;
    }

    /**
     * The field's text as a dB value.
     */
    public static int getDbValue(EditText field, String name) {
        // parseInt throws NumberFormatException on empty text or text such as "4.5"; "-5" parses
        // to -5.
        return Integer.parseInt(require(field, name).getText().toString());
    }

    /**
     * setText leaves the cursor at the start; this moves it behind the last character.
     */
    public static void moveCursorToEnd(EditText field, String name, EditText target) {
        require(field, name);
        // Setting the selection to the text length places the cursor after the last character: for
        // "45", position 2.
        target.setSelection(target.getText().length());
    }

    public static StringBuilder buildMessage(String prefix, int index, String suffix) {
        // Concatenates the parts as given: ("Ear ", 2, " done") gives "Ear 2 done".
        return new StringBuilder().append(prefix).append(index).append(suffix);
    }

    public static void bindText(TextView view, String name, Context context, int stringId) {
        require(view, name).setText(context.getString(stringId));
    }

    public static void bindVisibility(Activity activity, int viewId, String name, int visibility) {
        // findViewById returns null when the id is not in the activity's layout, and require turns
        // that into the named error.
        View view = activity.findViewById(viewId);
        require(view, name).setVisibility(visibility);
    }
}

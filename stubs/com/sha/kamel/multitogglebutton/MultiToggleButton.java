/*
 * Stand-in for the multi-toggle-button library (com.sha.kamel.multitogglebutton.MultiToggleButton),
 * written from its callers (app/dallalin/ManualInputFragment): no registry serves that library.
 * No custom XML attributes: the items are the layout's child views (Buttons or TextViews), or
 * buttons made from android:entries.
 */
package com.sha.kamel.multitogglebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

/**
 * A toggle whose items are its children, in order.
 */
public class MultiToggleButton extends ToggleButton {

    public MultiToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.entries});
        CharSequence[] labels = a.getTextArray(0);
        a.recycle();
        if (labels != null) {
            for (CharSequence label : labels) {
                Button button = new Button(context);
                button.setText(label);
                addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                addItem((TextView) getChildAt(i));
            }
        }
    }
}

/*
 * Stand-in for the multi-toggle-button library's base class
 * (com.sha.kamel.multitogglebutton.ToggleButton), written from its callers
 * (app/dallalin/ManualInputFragment): no registry serves that library.
 */
package com.sha.kamel.multitogglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of items of which one is selected. Clicking an item selects it and tells the listener.
 */
public abstract class ToggleButton extends LinearLayout {

    public interface OnItemSelectedListener {
        void onSelected(ToggleButton toggleButton, View item, int position, String label, boolean selected);
    }

    private static final int COLOR_PRESSED = 0xFF1E88E5;
    private static final int COLOR_UNPRESSED = 0xFFFFFFFF;

    /** The items, in order. */
    protected final List<TextView> items = new ArrayList<>();
    private OnItemSelectedListener listener;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Makes item an item of this toggle, unselected, selecting itself when clicked. */
    protected void addItem(TextView item) {
        items.add(item);
        setItemSelected(item, false);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleItemSelection(items.indexOf(v));
            }
        });
    }

    public ToggleButton setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    /** Marks v selected or not, without telling the listener. */
    public ToggleButton setItemSelected(View v, boolean selected) {
        if (v == null) {
            return this;
        }
        v.setSelected(selected);
        v.setBackgroundColor(selected ? COLOR_PRESSED : COLOR_UNPRESSED);
        if (v instanceof TextView) {
            ((TextView) v).setTextColor(selected ? COLOR_UNPRESSED : COLOR_PRESSED);
        }
        return this;
    }

    /** Selects the item at position, unselects the others, and tells the listener if it changed. */
    public ToggleButton toggleItemSelection(int position) {
        TextView item = items.get(position);
        boolean oldState = item.isSelected();
        for (int i = 0; i < items.size(); i++) {
            setItemSelected(items.get(i), i == position);
        }
        if (listener != null && oldState != item.isSelected()) {
            listener.onSelected(this, item, position, item.getText().toString(), item.isSelected());
        }
        return this;
    }
}

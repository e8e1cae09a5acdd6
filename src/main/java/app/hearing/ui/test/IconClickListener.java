/*
 * Handles a click on one icon row. It stores the row's fixed position as the adapter's selected
 * index and redraws every row, so the old highlight clears and the new one appears.
 */
package app.hearing.ui.test;

import android.view.View;

public final class IconClickListener implements View.OnClickListener {
    public final IconAdapter adapter;
    public final int position;

    @Override
    public final void onClick(View view) {
        String selectedName = this.adapter.adapterName;
        IconAdapter adapter = this.adapter;
        int previousIndex = adapter.selectedIndex;
        adapter.selectedIndex = this.position;
        adapter.notifyDataSetChanged();
    }

    public IconClickListener(IconAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}

/*
 * Handles a click on one row of a DallaLinAdapter. While the adapter's initialized flag is false,
 * it records the row as selected, passes the click to the optional item listener and redraws all
 * rows. While the flag is true, it only shows a warning toast and changes nothing.
 */
package app.hearing.ui.test;

import android.view.View;
import android.widget.Toast;

import com.belvelio.hearingaid.R;

import kotlin.jvm.internal.Intrinsics;

public final class SelectItemClickListener implements View.OnClickListener {
    public final DallaLinAdapter fragment;
    public final int position;

    @Override
    public final void onClick(View it) {
        if (!this.fragment.initialized) {
            this.fragment.selectedPosition = this.position;
            // With no listener set, the selection and redraw still happen.
            DallaLinAdapter.OnItemClickListener listener = this.fragment.clickListener;
            if (listener != null) {
                Intrinsics.checkNotNullExpressionValue(it, "it");
                listener.onItemClick(it, this.position);
            }
            this.fragment.notifyDataSetChanged();
            return;
        }
        Toast.makeText(this.fragment.context, this.fragment.context.getString(R.string.dallaLinBtnWhilePlayWarning), Toast.LENGTH_SHORT).show();
    }

    public SelectItemClickListener(DallaLinAdapter adapter, int position) {
        this.fragment = adapter;
        this.position = position;
    }
}

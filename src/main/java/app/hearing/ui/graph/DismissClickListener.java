package app.hearing.ui.graph;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final i.b.k.f dialog;

    public DismissClickListener(i.b.k.f dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}

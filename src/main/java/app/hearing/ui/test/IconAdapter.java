/*
 * Shows a fixed list of 18 selectable icons and tracks which one is chosen. Each row's image is
 * found by name, made of the icon_name string plus the row number counted from 1. A row is
 * highlighted when its position equals selectedIndex. A matching name passed to the constructor
 * sets the selection when a holder is created while none exists. Clicks go through
 * IconClickListener, which changes selectedIndex and redraws. getSelectedIconName turns the
 * 0-based index back into a 1-based name, or returns null.
 */
package app.hearing.ui.test;

import app.login.ResourceIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.hearingaid.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

public final class IconAdapter extends RecyclerView.Adapter {
    public final Context ctx;
    /**
     * Name to preselect; it is used only when it has the literal form icon followed by digits.
     */
    public final String selectIconDrawableName;
    /**
     * The 0-based row position of the chosen icon, or -1 for none; icon names use position + 1.
     */
    public int selectedIndex;
    public String adapterName;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // a preselected name like "icon7" marks the matching icon as selected while none is
        if (this.selectedIndex == -1 && new Regex("icon[0-9]+$").matches(this.selectIconDrawableName)) {
            CharSequence name = this.selectIconDrawableName;
            StringBuilder builder = new StringBuilder();
            int length = name.length();
            // Keeps only the digits. With the pattern above that is the trailing number, so
            // "icon12" gives "12" and index 11.
            for (int i = 0; i < length; i++) {
                char ch = name.charAt(i);
                if (Character.isDigit(ch)) builder.append(ch);
            }

            String result = builder.toString();
            Intrinsics.checkNotNullExpressionValue(result, "filterTo(StringBuilder(), predicate).toString()");
            // A holder created after the user picked an icon keeps that pick. "icon0" gives -1,
            // which is read as no selection. A digit run too large for an int throws
            // NumberFormatException.
            this.selectedIndex = Integer.parseInt(result) - 1;
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "LayoutInflater.from(pare\u2026item_icon, parent, false)");
        return new IconViewHolder(view);
    }

    public final String getSelectedIconName() {
        String string = this.ctx.getString(R.string.icon_name);
        Intrinsics.checkNotNullExpressionValue(string, "ctx.getString(R.string.icon_name)");
        // Index 4 gives the prefix followed by "5", and -1 gives null.
        return this.selectedIndex != -1 ? new StringBuilder().append(string).append(String.valueOf(this.selectedIndex + 1)).toString() : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IconViewHolder iconViewHolder = (IconViewHolder) holder;
        Intrinsics.checkNotNullParameter(iconViewHolder, "holder");
        String string = this.ctx.getString(R.string.icon_name);
        Intrinsics.checkNotNullExpressionValue(string, "ctx.getString(R.string.icon_name)");
        // Position 0 looks up the drawable named by the prefix plus "1". getIdentifier returns 0
        // when no such drawable exists.
        int BASE_ICON = this.ctx.getResources().getIdentifier(new StringBuilder().append(string).append(String.valueOf(position + 1)).toString(), "drawable", this.ctx.getPackageName());
        iconViewHolder.iconImageView.setImageResource(BASE_ICON);
        // Each bind attaches a new listener holding this row's position, so a recycled holder
        // responds as its current row.
        iconViewHolder.iconLayout.setOnClickListener(new IconClickListener(this, position));

        // Every click triggers a rebind of all visible rows, which clears the old highlight and
        // draws the new one.
        if (this.selectedIndex == position) {
            iconViewHolder.iconLayout.setBackgroundResource(R.drawable.selected_icon_circle);
        } else {
            iconViewHolder.iconLayout.setBackgroundResource(R.drawable.unselected_icon_circle);
        }
    }

    @Override
    public int getItemCount() {
        // Drawables numbered 1 to 18 are requested by onBindViewHolder.
        return 18;
    }

    public IconAdapter(Context ctx, String selectIconDrawableName) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(selectIconDrawableName, "selectIconDrawableName");
        this.ctx = ctx;
        this.selectIconDrawableName = selectIconDrawableName;
        this.selectedIndex = -1;
        this.adapterName = "iconArrayAdapter";
    }

    public final class IconViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconImageView;
        public LinearLayout iconLayout;

        /**
         * Both views are looked up once per holder and reused on every bind.
         */
        public IconViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            view = this.itemView;
            Intrinsics.checkNotNullExpressionValue(view, "itemView");
            ImageView iconImageView = (ImageView)view.findViewById(ResourceIds.iconImage);
            Intrinsics.checkNotNullExpressionValue(iconImageView, "itemView.iconImage");
            this.iconImageView = iconImageView;

            view = this.itemView;
            Intrinsics.checkNotNullExpressionValue(view, "itemView");
            LinearLayout iconImageLayout = (LinearLayout)view.findViewById(ResourceIds.iconImageLayout);
            Intrinsics.checkNotNullExpressionValue(iconImageLayout, "itemView.iconImageLayout");
            this.iconLayout = iconImageLayout;
        }
    }
}

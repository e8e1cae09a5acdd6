/*
 * Lets the user type hearing levels for six fixed frequencies, one ear at a time, keeping each
 * ear's values in its own GraphData. A two-item toggle picks which ear the six text fields show,
 * and refreshEditTexts copies that ear's values into the fields. Text watchers are attached to
 * every field in onViewCreated. Views are found through a per-fragment cache that is emptied when
 * the view is destroyed. The reset and save buttons are handled by ManualInputClickListener, which
 * reads leftSettings and rightSettings through toHearingList.
 */
package app.dallalin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.hearing.audio.IntPair;
import app.hearing.model.GraphData;
import app.hearing.util.AppConstants;
import app.support.text.edit.EditTextHelper;
import app.login.ResourceIds;

import com.sha.kamel.multitogglebutton.ToggleButton;

import com.belvelio.hearingaid.R;
import com.sha.kamel.multitogglebutton.MultiToggleButton;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ManualInputFragment extends Fragment {
    /**
     * Starts true to match the toggle's first item, which onViewCreated selects; refreshEditTexts
     * reads it to choose leftSettings or rightSettings.
     */
    public boolean leftEarSelected = true;
    /**
     * The reset button assigns fresh GraphData objects to both fields rather than editing these in
     * place.
     */
    public GraphData leftSettings = new GraphData();
    public GraphData rightSettings = new GraphData();
    /**
     * Created on the first lookup by findCachedView and emptied in onDestroyView; keys are view
     * ids.
     */
    public HashMap viewCache;
    public final int defaultLevel;

    public ManualInputFragment() {
        this.defaultLevel = AppConstants.MAX_DB;
    }

    @Override
    public void onDestroyView() {
        // Emptying the cache here stops findCachedView from handing back views of a destroyed
        // layout once the fragment gets a new view.
        super.onDestroyView();
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_manual_input, container, false);
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A lookup that found nothing is stored as null. The next call treats it as a miss and
        // searches the layout again.
        View existingView = (View) this.viewCache.get(id);
        if (existingView != null) {
            return existingView;
        }
        // Before onCreateView has produced a view, or after it is destroyed, getView is null and
        // nothing is cached.
        View view = getView();
        if (view == null) {
            return null;
        }
        View findViewById = view.findViewById(id);
        this.viewCache.put(id, findViewById);
        return findViewById;
    }

    /**
     * Shows the selected ear's six levels. Each setText also fires the text watchers added in the
     * view setup, before moveCursorToEnd runs on that field.
     */
    public final void refreshEditTexts() {
        ((EditText) findCachedView(ResourceIds.db125)).setText(String.valueOf(this.leftEarSelected ? this.leftSettings.freq125 : this.rightSettings.freq125));
        // Each field is looked up again for the cursor move; after the first call these repeat
        // lookups are cache hits.
        EditText editText = (EditText) findCachedView(ResourceIds.db125);
        EditTextHelper.moveCursorToEnd((EditText) findCachedView(ResourceIds.db125), "db125", editText);
        ((EditText) findCachedView(ResourceIds.db500)).setText(String.valueOf(this.leftEarSelected ? this.leftSettings.freq500 : this.rightSettings.freq500));
        EditText editText2 = (EditText) findCachedView(ResourceIds.db500);
        EditTextHelper.moveCursorToEnd((EditText) findCachedView(ResourceIds.db500), "db500", editText2);
        ((EditText) findCachedView(ResourceIds.db1000)).setText(String.valueOf(this.leftEarSelected ? this.leftSettings.freq1000 : this.rightSettings.freq1000));
        EditText editText3 = (EditText) findCachedView(ResourceIds.db1000);
        EditTextHelper.moveCursorToEnd((EditText) findCachedView(ResourceIds.db1000), "db1000", editText3);
        ((EditText) findCachedView(ResourceIds.db2000)).setText(String.valueOf(this.leftEarSelected ? this.leftSettings.freq2000 : this.rightSettings.freq2000));
        EditText editText4 = (EditText) findCachedView(ResourceIds.db2000);
        EditTextHelper.moveCursorToEnd((EditText) findCachedView(ResourceIds.db2000), "db2000", editText4);
        ((EditText) findCachedView(ResourceIds.db4000)).setText(String.valueOf(this.leftEarSelected ? this.leftSettings.freq4000 : this.rightSettings.freq4000));
        EditText editText5 = (EditText) findCachedView(ResourceIds.db4000);
        EditTextHelper.moveCursorToEnd((EditText) findCachedView(ResourceIds.db4000), "db4000", editText5);
        ((EditText) findCachedView(ResourceIds.db8000)).setText(String.valueOf(this.leftEarSelected ? this.leftSettings.freq8000 : this.rightSettings.freq8000));
        EditText editText6 = (EditText) findCachedView(ResourceIds.db8000);
        EditTextHelper.moveCursorToEnd((EditText) findCachedView(ResourceIds.db8000), "db8000", editText6);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        ToggleButton earSide = (MultiToggleButton) findCachedView(ResourceIds.earSide);
        MultiToggleButton multiToggleButton = (MultiToggleButton) findCachedView(ResourceIds.earSide);
        Intrinsics.checkNotNullExpressionValue(multiToggleButton, "earSide");
        Intrinsics.checkNotNullParameter(multiToggleButton, "<this>");
        // Child 0 is the left-ear item, so selecting it makes the toggle agree with the initial
        // leftEarSelected. If the toggle has no children, the throw after this block reports index
        // 0 and the child count.
        View childAt = multiToggleButton.getChildAt(0);
        if (childAt != null) {
            earSide.setItemSelected(childAt, true);
            ((MultiToggleButton) findCachedView(ResourceIds.earSide)).setOnItemSelectedListener(new ToggleButton.OnItemSelectedListener() {
                @Override
                public final void onSelected(ToggleButton toggle, View selectedView, int position, String label, boolean selected) {
                    // position 0 is the left ear
                    ManualInputFragment.this.leftEarSelected = position == 0;
                    // Refilling the fields straight away shows the newly chosen ear's values.
                    ManualInputFragment.this.refreshEditTexts();
                }
            });
            ((Button) findCachedView(ResourceIds.defaultManualSetting)).setOnClickListener(new ManualInputClickListener(0, this));
            ((Button) findCachedView(ResourceIds.saveManualSetting)).setOnClickListener(new ManualInputClickListener(1, this));
            ((EditText) findCachedView(ResourceIds.db125)).addTextChangedListener(new Db125TextWatcher(this));
            ((EditText) findCachedView(ResourceIds.db500)).addTextChangedListener(new Db500TextWatcher(this));
            ((EditText) findCachedView(ResourceIds.db1000)).addTextChangedListener(new Db1000TextWatcher(this));
            ((EditText) findCachedView(ResourceIds.db2000)).addTextChangedListener(new Db2000TextWatcher(this));
            ((EditText) findCachedView(ResourceIds.db4000)).addTextChangedListener(new Db4000TextWatcher(this));
            ((EditText) findCachedView(ResourceIds.db8000)).addTextChangedListener(new Db8000TextWatcher(this));
            // Fills the fields only after all six watchers are attached, so the initial values
            // pass through them too.
            refreshEditTexts();
            return;
        }
        // Reached only when the toggle has no child at index 0.
        throw new IndexOutOfBoundsException(EditTextHelper.buildMessage("Index: ", 0, ", Size: ").append(multiToggleButton.getChildCount()).toString());
    }

    // Builds the (frequency, level) list of the given settings.
    public static final ArrayList toHearingList(ManualInputFragment fragment, GraphData settings) {
        // The list is in ascending frequency order. ManualInputClickListener averages neighbours
        // by position, so this order decides which levels are paired.
        ArrayList list = new ArrayList<>();
        list.add(new IntPair(125, settings.freq125));
        list.add(new IntPair(500, settings.freq500));
        list.add(new IntPair(1000, settings.freq1000));
        list.add(new IntPair(2000, settings.freq2000));
        list.add(new IntPair(4000, settings.freq4000));
        list.add(new IntPair(8000, settings.freq8000));
        return list;
    }
}

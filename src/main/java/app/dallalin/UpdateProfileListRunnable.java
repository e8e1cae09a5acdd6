package app.dallalin;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.hearingaid.R;

import app.login.ResourceIds;
import app.hearing.model.DallaLin;
import app.hearing.ui.test.DallaLinAdapter;

/**
 * Rebuilds the profile list on the UI thread and reapplies the saved current profile.
 */
public final class UpdateProfileListRunnable implements Runnable {
  public final DallaLinFragment owner;

  @Override
  public final void run() {
    // After loading, the list always holds the create-new-profile entry, so one item or fewer
    // means no saved test yet.
    if (this.owner.hearingTests.size() <= 1) {
      this.owner.setGraphVisibility(8);
      LinearLayout linearLayout = (LinearLayout) this.owner.findCachedView(ResourceIds.noDallaLinLayout);
      l.i.b.i_2.b(linearLayout, "noDallaLinLayout");
      linearLayout.setVisibility(0);
      if (this.owner.hearingTests.size() == 1) {
        DallaLin firstTest = this.owner.hearingTests.get(0);
        l.i.b.i_2.b(firstTest, "hearingTests[0]");
        i.w.t.a(firstTest);
      }
      return;
    }
    this.owner.setGraphVisibility(0);
    LinearLayout linearLayout2 = (LinearLayout) this.owner.findCachedView(ResourceIds.noDallaLinLayout);
    l.i.b.i_2.b(linearLayout2, "noDallaLinLayout");
    linearLayout2.setVisibility(8);
    RecyclerView recyclerView = (RecyclerView) this.owner.findCachedView(ResourceIds.dallaLinRecyclerView);
    l.i.b.i_2.b(recyclerView, "dallaLinRecyclerView");
    this.owner.l();
    recyclerView.setLayoutManager(new LinearLayoutManager(0, false));
    Context requireContext = this.owner.O();
    l.i.b.i_2.b(requireContext, "requireContext()");
    DallaLinAdapter dallaLinAdapter = new DallaLinAdapter(requireContext, this.owner.hearingTests);
    dallaLinAdapter.clickListener = this.owner;
    RecyclerView recyclerView2 = (RecyclerView) this.owner.findCachedView(ResourceIds.dallaLinRecyclerView);
    l.i.b.i_2.b(recyclerView2, "dallaLinRecyclerView");
    recyclerView2.setAdapter(dallaLinAdapter);
    SharedPreferences prefs = this.owner.prefs;
    l.i.b.i_2.a(prefs);
    // Falls back to "" when no current profile was stored.
    String string = prefs.getString(this.owner.a(R.string.current_profile), "");
    l.i.b.i_2.a((Object) string);
    this.owner.currentProfile = string;
    // When not found (-1), index 1 is selected, the first entry after the head. Size is at least 2
    // here, so index 1 exists.
    if (DallaLinFragment.indexOfCurrentProfile(this.owner) == -1) {
      this.owner.applyProfile(1);
    } else {
      this.owner.applyProfile(DallaLinFragment.indexOfCurrentProfile(this.owner));
    }
  }

  public UpdateProfileListRunnable(DallaLinFragment dallaLinFragment) {
    this.owner = dallaLinFragment;
  }
}

/*
 * Refreshes the profile screen on the UI thread after LoadProfilesTask has rebuilt hearingTests.
 * With at most one entry it shows the empty-state layout. Otherwise it binds the list to a
 * horizontal RecyclerView and applies the saved current profile. Along the way it sets
 * owner.currentProfile from shared preferences and makes the owner fragment the adapter's click
 * listener.
 */
package app.dallalin;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.hearingaid.R;

import app.login.ResourceIds;
import app.hearing.model.DallaLin;
import app.hearing.ui.test.DallaLinAdapter;

public final class UpdateProfileListRunnable implements Runnable {
  public final DallaLinFragment owner;

  @Override
  public final void run() {
    // LoadProfilesTask puts the placeholder at index 0, so a single entry here normally means
    // there are no stored profiles.
    if (this.owner.hearingTests.size() <= 1) {
      // 8 is View.GONE; the list branch below passes 0, which is View.VISIBLE.
      this.owner.setGraphVisibility(8);
      LinearLayout linearLayout = (LinearLayout) this.owner.findCachedView(ResourceIds.noDallaLinLayout);
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(linearLayout, "noDallaLinLayout");
      linearLayout.setVisibility(View.VISIBLE);
      if (this.owner.hearingTests.size() == 1) {
        DallaLin firstTest = this.owner.hearingTests.get(0);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(firstTest, "hearingTests[0]");
        app.util.AudioUtils.applyProfile(firstTest);
      }
      return;
    }
    this.owner.setGraphVisibility(0);
    LinearLayout linearLayout2 = (LinearLayout) this.owner.findCachedView(ResourceIds.noDallaLinLayout);
    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(linearLayout2, "noDallaLinLayout");
    linearLayout2.setVisibility(View.GONE);
    RecyclerView recyclerView = (RecyclerView) this.owner.findCachedView(ResourceIds.dallaLinRecyclerView);
    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(recyclerView, "dallaLinRecyclerView");
    // Orientation 0 is horizontal, and items are not reversed.
    recyclerView.setLayoutManager(new LinearLayoutManager(this.owner.getContext(), 0, false));
    Context requireContext = this.owner.requireContext();
    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
    DallaLinAdapter dallaLinAdapter = new DallaLinAdapter(requireContext, this.owner.hearingTests);
    dallaLinAdapter.clickListener = this.owner;
    RecyclerView recyclerView2 = (RecyclerView) this.owner.findCachedView(ResourceIds.dallaLinRecyclerView);
    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(recyclerView2, "dallaLinRecyclerView");
    recyclerView2.setAdapter(dallaLinAdapter);
    SharedPreferences prefs = this.owner.prefs;
    kotlin.jvm.internal.Intrinsics.checkNotNull(prefs);
    String string = prefs.getString(this.owner.getString(R.string.current_profile), "");
    kotlin.jvm.internal.Intrinsics.checkNotNull((Object) string);
    this.owner.currentProfile = string;
    // When the saved name is not found (-1), index 1 is applied, the first entry after the
    // placeholder. This branch always has at least two entries, so index 1 exists.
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

/*
 * Switches the home screen's app mode when a tab is chosen, passing the localized mode name to
 * HomeFragment.applyAppMode.
 */
package app.dallalin;

import com.belvelio.hearingaid.R;
import com.google.android.material.tabs.TabLayout;

public final class TabSelectedListener implements TabLayout.OnTabSelectedListener {
  public final HomeFragment owner;

  @Override
  public void onTabReselected(TabLayout.Tab tab) {
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {
  }

  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    if (tab != null) {
      int position = tab.getPosition();
      // Positions 0, 1 and 2 map to the indoor, outdoor and tv strings. A null tab or any other
      // position changes nothing, and reselecting a tab does not reapply its mode.
      if (position == 0) {
        HomeFragment homeFragment = this.owner;
        homeFragment.applyAppMode(homeFragment.getString(R.string.indoor));
      } else if (position == 1) {
        HomeFragment homeFragment2 = this.owner;
        homeFragment2.applyAppMode(homeFragment2.getString(R.string.outdoor));
      } else if (position == 2) {
        HomeFragment homeFragment3 = this.owner;
        homeFragment3.applyAppMode(homeFragment3.getString(R.string.tv));
      }
    }
  }

  public TabSelectedListener(HomeFragment homeFragment) {
    this.owner = homeFragment;
  }
}

package app.dallalin;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.audio.tuning.VolumeFragment;

public final class TestPagerAdapter extends FragmentStateAdapter {
  @Override
  public int getItemCount() {
    return 1;
  }

  // The only page is the volume tab, which HomeFragment finds by the pager's tag "f0".
  @Override
  public Fragment createFragment(int position) {
    return new VolumeFragment();
  }

  /**
   * The HomeFragment argument is not kept; only fragment reaches the superclass.
   */
  public TestPagerAdapter(HomeFragment homeFragment, Fragment fragment) {
    super(fragment);
  }
}

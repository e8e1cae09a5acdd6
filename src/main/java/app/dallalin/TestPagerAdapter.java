package app.dallalin;

import androidx.viewpager2.adapter.FragmentStateAdapter;

public final class TestPagerAdapter extends FragmentStateAdapter {
  @Override
  public int b() {
    return 1;
  }

  /**
   * The HomeFragment argument is not kept; only fragment reaches the superclass.
   */
  public TestPagerAdapter(HomeFragment homeFragment, i.k.d.m_2 fragment) {
    super(fragment);
  }
}

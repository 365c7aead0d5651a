/*
 * Backs a ViewPager with a list of fragments from the caller, where each page position is the list
 * index of the same number.
 */
package melvilor.relaxandsleep.whitenoise.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

  /**
   * Held by reference, so the page count follows the caller's list.
   */
  List<Fragment> fragments;

  public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> list) {
    super(fm);
    this.fragments = list;
  }

  @Override
  public Fragment getItem(int position) {
    return this.fragments.get(position);
  }

  @Override
  public int getCount() {
    return this.fragments.size();
  }
}

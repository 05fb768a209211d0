/*
 * Supplies a two-page fragment pager. Position 0 builds a new StartFragment and position 1 a new
 * UsernameFragment.
 */
package me.slon.slon;

import androidx.fragment.app.Fragment;

public class DualPagePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    int tabCount;

    public DualPagePagerAdapter(androidx.fragment.app.FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new StartFragment();
            case 1:
                return new UsernameFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Returns the count passed to the constructor without checking it, so any position from 2
        // up would get null from getItem.
        return tabCount;
    }
}

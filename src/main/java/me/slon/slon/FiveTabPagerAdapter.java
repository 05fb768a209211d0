/*
 * Supplies a five-page fragment pager, building a new HomeFragment, MyQuestionsFragment,
 * NotificationsFragment, DiscoverFragment or ProfileFragment for positions 0 through 4.
 */
package me.slon.slon;

import androidx.fragment.app.Fragment;

public class FiveTabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    int tabCount;

    public FiveTabPagerAdapter(androidx.fragment.app.FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new HomeFragment();
            case 1:
                return new MyQuestionsFragment();
            case 2:
                return new NotificationsFragment();
            case 3:
                return new DiscoverFragment();
            case 4:
                return new ProfileFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Reports the tabCount given to the constructor without checking it; positions from 5 up
        // reach the default case and get null.
        return tabCount;
    }
}

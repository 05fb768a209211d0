/*
 * Supplies a three-page fragment pager, building a new SuggestionsFragment, LocationMapFragment or
 * ContactsFragment2 for positions 0, 1 and 2.
 */
package me.slon.slon;

import androidx.fragment.app.Fragment;

public class ThreeTabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    int tabCount;

    public ThreeTabPagerAdapter(androidx.fragment.app.FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new SuggestionsFragment();
            case 1:
                return new LocationMapFragment();
            case 2:
                return new ContactsFragment2();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Returns tabCount unchecked, so positions from 3 up reach getItem's default case and get
        // null.
        return tabCount;
    }
}

/*
 * Supplies a two-page fragment pager, building a new ContactsFragment at position 0 and a new
 * PrivacySettingsFragment at position 1.
 */
package me.slon.slon;

import androidx.fragment.app.Fragment;

public class TwoTabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    int tabCount;

    public TwoTabPagerAdapter(androidx.fragment.app.FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ContactsFragment();
            case 1:
                return new PrivacySettingsFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Returns tabCount unchecked, so positions from 2 up make getItem return null.
        return tabCount;
    }
}

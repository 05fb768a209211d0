/*
 * Supplies a four-page fragment pager whose positions 0 to 3 build new RegisterDetailsFragment,
 * RegisterUsernameFragment, PeopleToFollowFragment and RegisterSuccessFragment instances, in that
 * order.
 */
package me.slon.slon;

import androidx.fragment.app.Fragment;

public class FourTabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    int tabCount;

    public FourTabPagerAdapter(androidx.fragment.app.FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new RegisterDetailsFragment();
            case 1:
                return new RegisterUsernameFragment();
            case 2:
                return new PeopleToFollowFragment();
            case 3:
                return new RegisterSuccessFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // tabCount is returned unchecked, so a value above 4 lets getItem return null.
        return tabCount;
    }
}

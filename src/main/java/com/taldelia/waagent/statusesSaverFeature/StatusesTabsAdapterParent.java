/*
 * Base pager adapter for two fragment tabs: subclasses supply the fragments and the constructor
 * supplies the tab titles.
 */
package com.taldelia.waagent.statusesSaverFeature;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public abstract class StatusesTabsAdapterParent extends FragmentPagerAdapter {

    private final String[] titles;
    //1 - behavior for resuming only current fragment visible to user.
    public StatusesTabsAdapterParent(FragmentManager fm, int behavior, String[] titles) {
        super(fm, behavior);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least two entries, because getCount fixes the page count at 2.
        return titles[position];
    }

    @Override
    public int getCount() {
        return 2;
    }

}

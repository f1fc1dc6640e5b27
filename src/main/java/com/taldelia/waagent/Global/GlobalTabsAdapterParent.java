/*
 * Supplies the page count and titles from the titles array; the subclass creates the fragments in
 * the same order.
 */
package com.taldelia.waagent.Global;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The main screen's tabs, titled in the order of the pages.
 */
public abstract class GlobalTabsAdapterParent extends FragmentPagerAdapter {

    private final String[] titles;

    public GlobalTabsAdapterParent(FragmentManager fm, String[] titles) {
        // With this behaviour, only the visible page's fragment reaches RESUMED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}

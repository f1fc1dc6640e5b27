package com.taldelia.waagent.pro.Global;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.taldelia.waagent.Global.GlobalTabsAdapterParent;
import com.taldelia.waagent.pro.fragments.StatusSaverGlobalFragment;
import com.taldelia.waagent.pro.fragments.WALockFragment;
import com.taldelia.waagent.pro.fragments.WARemovedFragment;

/**
 * Maps each pager position to a new fragment instance; the tab titles are passed in and handled by
 * GlobalTabsAdapterParent.
 */
public class GlobalTabsAdapter extends GlobalTabsAdapterParent {


    public GlobalTabsAdapter(FragmentManager fm,String[] fragmentsTitlesArgs) {
        super(fm, fragmentsTitlesArgs);

    }


    @Override
    public Fragment getItem(int position) {

        Fragment mFragment;
        // Positions 0, 1 and 2 give the removed, status saver and lock fragments; any other
        // position falls back to the removed fragment, so getItem never returns null.
        switch(position) {
            case 0 :
                mFragment = new WARemovedFragment();
                break;
            case 1 :
                mFragment = new StatusSaverGlobalFragment();
                break;
            case 2 :
                mFragment = new WALockFragment();
                break;
                default:
                    mFragment = new WARemovedFragment();
        }
        return mFragment;
    }


}

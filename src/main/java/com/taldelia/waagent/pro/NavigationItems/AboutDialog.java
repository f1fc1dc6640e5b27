/*
 * Provides a factory that returns a new AboutDialogParent subclass instance on every call.
 */
package com.taldelia.waagent.pro.NavigationItems;

import com.taldelia.waagent.NavigationItems.AboutDialogParent;

public class AboutDialog extends AboutDialogParent {
    public static AboutDialog getInstance(){
        return new AboutDialog();
    }
}

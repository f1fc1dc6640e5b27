/*
 * Declares one no-argument callback, updateDownloadedData, for implementers to supply.
 */
package com.taldelia.waagent.fragments.StatusSaverInFragments;

public interface OnStatusDownloaded{
    void updateDownloadedData();
}

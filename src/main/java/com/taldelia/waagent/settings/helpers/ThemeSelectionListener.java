/*
 * Callback interface with one method, onThemeChanged, for implementers to receive.
 */
package com.taldelia.waagent.settings.helpers;

public interface ThemeSelectionListener {

    void onThemeChanged();
}

/*
 * Stores two booleans, whether images are shown and whether videos are shown, in a private
 * preferences file whose name comes from GeneralUtilsParent.createSharedPrefsID.
 */
package com.taldelia.waagent.statusesSaverFeature;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldelia.waagent.Global.GeneralUtilsParent;

public class SharedPrefsHelper {

    private String PREF_ID = "st_sh_hel";
    SharedPreferences sharedPreferences;

    private String SHOW_IMAGES_KEY = "SHOW_IMAGES_KEY";
    private String SHOW_VIDEOS_KEY = "SHOW_VIDEOS_KEY";

    public SharedPrefsHelper(Context context) {
        sharedPreferences = context.getSharedPreferences(GeneralUtilsParent.createSharedPrefsID(context, SharedPrefsHelper.class),
                Context.MODE_PRIVATE);
    }

    public void setShowImages(boolean showImages){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHOW_IMAGES_KEY, showImages);
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        editor.apply();
    }

    public void setShowVideos(boolean showVideos){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHOW_VIDEOS_KEY, showVideos);
        editor.apply();
    }

    public boolean getShowImages(){
        // Both flags read as true until a setter has stored a value.
        return sharedPreferences.getBoolean(SHOW_IMAGES_KEY, true);
    }

    public boolean getShowVideos(){
        return sharedPreferences.getBoolean(SHOW_VIDEOS_KEY, true);
    }
}

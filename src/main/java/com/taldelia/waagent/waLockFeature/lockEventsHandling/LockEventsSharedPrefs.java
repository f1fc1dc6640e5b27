/*
 * Persists the list of new intruder selfies as one Gson JSON string under a single key in a
 * private SharedPreferences file. Every save reloads the whole list, appends the item and writes
 * it all back, so callers keep no list copy of their own. Clearing removes the key, after which
 * reads give an empty list.
 */
package com.taldelia.waagent.waLockFeature.lockEventsHandling;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldelia.waagent.Global.GeneralUtilsParent;

import java.util.ArrayList;

public class LockEventsSharedPrefs {

    private SharedPreferences sharedPreferences;
    private static final String NEW_INTRUDERS_LIST_KEY = "INTRUDERS_LIST_KEY";

    private static final String ALL_INTRUDERS_LIST = "ALL_INTRUDERS_LIST";

    public LockEventsSharedPrefs(Context context){
        this.sharedPreferences = context.getSharedPreferences(GeneralUtilsParent.createSharedPrefsID(context, LockEventsSharedPrefs.class),Context.MODE_PRIVATE);
    }

    //////////////////////////////////////////////////NEW INTRUDERS
    public void saveNewIntruderSelfie(IntruderSelfie item){
        ArrayList<IntruderSelfie> list = getNewIntruderSelfieList();
        list.add(item);
        saveIntrudersList(list);
    }

    public ArrayList<IntruderSelfie> getNewIntruderSelfieList(){
        ArrayList<IntruderSelfie> list = new ArrayList<>();
        Gson gson = new Gson();
        // A missing key yields the empty default, so the empty list built above is returned and
        // nothing is parsed.
        String json = sharedPreferences.getString(NEW_INTRUDERS_LIST_KEY, "");
        if (json.length() > 0){//if there is already a list that is saved
           list = gson.fromJson(json,new TypeToken<ArrayList<IntruderSelfie>>(){}.getType());
        }
        return list;
    }

    private void saveIntrudersList(ArrayList<IntruderSelfie> list){
        Gson gson = new Gson();
        String json = gson.toJson(list);
        // apply commits to memory at once and writes to disk in the background, so a read right
        // after a save already sees the new entry.
        sharedPreferences.edit().putString(NEW_INTRUDERS_LIST_KEY,json).apply();
    }

    public boolean isThereNewIntrudersSelfie(){
        ArrayList<IntruderSelfie> list = getNewIntruderSelfieList();
        if (list != null && list.size() > 0){
            return true;
        }else{
            return false;
        }
    }

    public void clearNewIntruderSelfieRecord(){
        sharedPreferences.edit().remove(NEW_INTRUDERS_LIST_KEY).apply();
    }
}

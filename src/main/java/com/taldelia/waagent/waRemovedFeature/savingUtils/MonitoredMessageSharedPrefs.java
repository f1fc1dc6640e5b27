/*
 * Owns the private shared preferences file that holds all monitored-message data. Three fixed keys
 * hold the ordered id list, a string array and a list of messages, and the saver and retriever
 * reuse the same file for per-message JSON keyed by id. The id list is one string of ids, each
 * followed by the ":#" delimiter. Every add or remove reads the whole string, rebuilds it and
 * writes it back with apply, so writes are asynchronous and reads see the in-memory value.
 */
package com.taldelia.waagent.waRemovedFeature.savingUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldelia.waagent.Global.GeneralUtilsParent;
import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MonitoredMessageSharedPrefs {

    public static final String DELIMITER_ID_LIST_ITEMS = ":#";

    private static final String ID_LIST_KEY = "ID_LIST_KEY";
    private static final String ARRAY_KEY = "ARRAY_KEY";
    private static final String MESSAGES_ARRAY_KEY = "MESSAGES_ARRAY_KEY";

    private SharedPreferences sharedPreferences;


    public MonitoredMessageSharedPrefs(Context context) { sharedPreferences = context.getSharedPreferences(GeneralUtilsParent.createSharedPrefsID(context, MonitoredMessageSharedPrefs.class), Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * Splitting "a:#b:#" yields "a" and "b"; empty pieces are dropped by the length check. An id
     * containing ":#" would come back split into parts, so ids must not contain the delimiter.
     */
    public List<String> getIdList () {

        List<String> items  = new ArrayList<>();

        String jointList = sharedPreferences.getString(ID_LIST_KEY, "");

        String[] array = jointList.split(DELIMITER_ID_LIST_ITEMS);

        for (String item : array) {

            if (item != null && item.length() > 0) {
                items.add(item);
            }
        }

        return items;
    }


    /**
     * Appends to the end without checking for an existing copy, so the list keeps insertion order
     * and may hold duplicates.
     */
    public void addIdToMonitoredList(String id) {


        StringBuilder combinedIds = new StringBuilder();

        List<String> idList = getIdList();

        for (String item : idList) {

            combinedIds.append(item).append(DELIMITER_ID_LIST_ITEMS);
        }

        combinedIds.append(id).append(DELIMITER_ID_LIST_ITEMS);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ID_LIST_KEY, combinedIds.toString());
        editor.apply();

    }


    /**
     * List.remove(Object) drops only the first occurrence, so a duplicated id stays listed once
     * more. The list is rewritten only when the id was present.
     */
    public void removeIdFromMonitorList (String id) {

        StringBuilder updatedList = new StringBuilder();

        List<String> items = getIdList();

        if (items == null || items.isEmpty())
            return;

        if (items.contains(id)) {

            items.remove(id);

            for (int z = 0; z< items.size(); z++) {

                updatedList.append(items.get(z)).append(DELIMITER_ID_LIST_ITEMS);
            }

            sharedPreferences.edit().putString(ID_LIST_KEY, updatedList.toString()).apply();
        }
    }

    public void saveArray (String[] array) {

        Gson gson = new Gson();


        String jsonArray = gson.toJson(array);
        sharedPreferences.edit().putString(ARRAY_KEY, jsonArray).apply();

    }

    /**
     * Returns whatever Gson yields for the stored text, which can be null when nothing usable has
     * been saved, so callers must handle null.
     */
    public String[] getArray () {

        Gson gson = new Gson();
        String savedArray = sharedPreferences.getString(ARRAY_KEY, "");

        String[] array = gson.fromJson(savedArray, String[].class);

        return array;

    }

    /**
     * Clears the entire file, including every per-message JSON entry written by the saver, not
     * just the three fixed keys.
     */
    public void clear() {
        sharedPreferences.edit().clear().apply();
    }


    public boolean isThereSavedArray () {
        return sharedPreferences.contains(ARRAY_KEY);
    }

    public void saveArrayOfMessages(ArrayList<WAMessage> messages) {
        Gson gson = new Gson();


        String jsonString = gson.toJson(messages);

        sharedPreferences.edit().putString(MESSAGES_ARRAY_KEY, jsonString).apply();

    }

    /**
     * Always returns a non-null list, empty when nothing is stored or the stored JSON parses to
     * null or to an empty list.
     */
    public ArrayList<WAMessage> getSavedArrayOfMessages() {

        Gson gson = new Gson();

        ArrayList<WAMessage> finalArray = new ArrayList<>();

        String savedStringArray = sharedPreferences.getString(MESSAGES_ARRAY_KEY, "");

        Type type = new TypeToken<ArrayList<WAMessage>>(){}.getType();

        ArrayList<WAMessage> arrayResult = gson.fromJson(savedStringArray, type);

        if (arrayResult != null && arrayResult.size() > 0) {
            finalArray.addAll(arrayResult);
        }

        return finalArray;
    }


    public void clearSavedArray() {
        sharedPreferences.edit().remove(ARRAY_KEY).apply();
    }


    public void clearSavedArrayOfMessages() {
        sharedPreferences.edit().remove(MESSAGES_ARRAY_KEY).apply();
    }


}

/*
 * Keeps one color per letter key in a private SharedPreferences store named from this class, along
 * with a running list of every color saved so far, held in the same store as one delimited string
 * under COLORS_USED_LIST_KEY. Callers use pickAColor to choose from a palette, preferring entries
 * not yet in the used list, then saveColor to store the choice for a letter, which also appends it
 * to the used list. clear wipes letter entries and the used list together.
 */
package com.taldelia.waagent.waRemovedFeature.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.taldelia.waagent.Global.GeneralUtilsParent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LetterColorSavingHelper {
    private SharedPreferences sharedPreferences;

    private void log(String message) {
        Log.i("let_col_h", message);
    }

    public LetterColorSavingHelper(Context context) {
        String sharedPrefsID = GeneralUtilsParent
                .createSharedPrefsID(context, LetterColorSavingHelper.class);
        sharedPreferences = context.getSharedPreferences(sharedPrefsID, Context.MODE_PRIVATE);
    }

    public void clear() {
        sharedPreferences.edit().clear().apply();
    }

    public boolean letterSavedBefore(String letter) {
        return sharedPreferences.contains(letter);
    }

    /**
     * Returns -1 for a letter with no entry, so an absent letter cannot be told from a stored -1
     * without letterSavedBefore.
     */
    public int getLetterSavedColor(String letter) {
        return sharedPreferences.getInt(letter, -1);
    }

    /**
     * Writes the letter's color and appends the same value to the used list; the list is committed
     * by its own editor inside addColorToList before this editor applies, and a repeated color is
     * appended again rather than merged.
     */
    public void saveColor(String letterKey, int colorValue) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(letterKey, colorValue);
        addColorToList(colorValue);
        editor.apply();
    }

    // pick the first color not yet in the saved used list, otherwise a random one
    public int pickAColor(int[] colorsId) {
        log("pick new color");
        int picked;

        if (noUsedColors()) {
            log("no used colors before");
            picked = getRandomFromResourcesColors(colorsId);
        } else {
            // Room means the used list is shorter than the palette; duplicates count toward its
            // size, so it can fill before every palette color is used. Example: palette {a, b, c}
            // with used [a] has room, and the scan below returns b.
            if (weHaveRoomToSaveNewUsedColor(colorsId)) {
                log("we have room to save new color");
                List<Integer> usedColorsList = getUsedColorsList();
                picked = -1; // default value first
                for (int colorOption : colorsId) {

                    if (!usedColorsList.contains(colorOption)) {
                        picked = colorOption;
                        log("found color to new save");
                        break;
                    }
                }
                log("color value before return ? " + picked);
                if (picked == -1) {
                    // means all colors from resources ones are already used, use random one out of used ones
                    picked = pickRandomFromUsedColors();
                }
            } else {
                log("the array list full, return random color");
                // we need to return a random one from those used
                picked = pickRandomFromUsedColors();
            }
        }
        return picked;
    }

    private boolean noUsedColors() {
        List<Integer> usedColorsList = getUsedColorsList();
        log("check used colors,  is null?  " + (usedColorsList == null));
        // getUsedColorsList always returns a new list, so the null test never fires and only an
        // empty list counts as no used colors.
        return usedColorsList == null || usedColorsList.size() < 1;
    }

    private boolean weHaveRoomToSaveNewUsedColor(int[] fullColorsList) {
        return getUsedColorsList().size() < fullColorsList.length;
    }

    /**
     * Only reached from branches where noUsedColors was false, so the list is non-empty and
     * nextInt gets a positive bound.
     */
    private int pickRandomFromUsedColors() {
        List<Integer> list = getUsedColorsList();
        return list.get(new Random().nextInt(list.size())); // pick a random color, as no colors left !!
    }

    private int getRandomFromResourcesColors(int[] colorsId) {
        return colorsId[new Random().nextInt(colorsId.length)];
    }

    /**
     * Splits the stored string on the delimiter; Java's split drops trailing empty pieces, so
     * "12:#34:#" yields 12 and 34, and an absent key yields one empty piece that the length filter
     * skips. One-character pieces are skipped too, and a non-numeric piece makes Integer.valueOf
     * throw NumberFormatException.
     */
    public List<Integer> getUsedColorsList() {
        List<Integer> colorsIds = new ArrayList<>();

        String idsStringed = sharedPreferences.getString(COLORS_USED_LIST_KEY, "");
        String[] ids = idsStringed.split(DELIMITER_ID_LIST_ITEMS);
        for (String singleId : ids) {
            if (singleId != null && singleId.length() > 1) {
                colorsIds.add(Integer.valueOf(singleId));
            }
        }

        return colorsIds;
    }

    /**
     * Rebuilds the whole string from the parsed list and appends the new value, each followed by
     * the delimiter, so [12] plus 34 becomes "12:#34:#"; pieces the parser skipped are dropped
     * from the rewritten string.
     */
    private void addColorToList(int colorValue) {
        StringBuilder stringBuilder = new StringBuilder();
        List<Integer> senderIdsList = getUsedColorsList();
        log("SENDERS IDS LIST BEFORE ADDING  " + senderIdsList.size());
        for (int savedValue = 0; savedValue < senderIdsList.size(); savedValue++) {
            stringBuilder.append(senderIdsList.get(savedValue));
            stringBuilder.append(DELIMITER_ID_LIST_ITEMS);
        }

        stringBuilder.append(colorValue).append(DELIMITER_ID_LIST_ITEMS);

        sharedPreferences.edit().putString(COLORS_USED_LIST_KEY, stringBuilder.toString()).apply();
        log("SENDERS IDS LIST after ADDING " + getUsedColorsList().size());
    }

    private static String COLORS_USED_LIST_KEY = "COLORS_USED_LIST_KEY";
    /**
     * Neither ':' nor '#' has a regex meaning, so split matches this delimiter literally.
     */
    public static final String DELIMITER_ID_LIST_ITEMS = ":#";

}

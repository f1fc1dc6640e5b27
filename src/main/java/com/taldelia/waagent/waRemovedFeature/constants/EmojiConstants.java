/*
 * Unicode emoji strings that stand for message file types, with a lookup table that turns an emoji
 * into a readable type name.
 */
package com.taldelia.waagent.waRemovedFeature.constants;

import java.util.HashMap;

public class EmojiConstants {

    /**
     * These fields are public static but not final, so any code can reassign them, and
     * getFileTypes reads their values at call time.
     */
    public static String MICROPHONE_EMOJI = "\uD83C\uDFA4";

    public static String PHOTO_EMOJI = "\uD83D\uDCF7";

    public static String VIDEO_EMOJI = "\uD83C\uDFA5";

    public static String AUDIO_EMOJI = "\uD83C\uDFB5";

    public static String CONTACT_EMOJI = "\uD83D\uDC64";

    public static String LOCATION_EMOJI = "\uD83D\uDCCC";

    public static String PAGE_FACING_APP = "\uD83D\uDCC4";


    /**
     * A new map is built on every call, so a caller may change it freely. CONTACT_EMOJI and
     * LOCATION_EMOJI get no entry, so get() on either returns null.
     */
    public static HashMap<String, String> getFileTypes() {
        // maps each emoji to the name of its file type, like "voice note" or "photo"

        HashMap<String, String> symbolFileMap = new HashMap<>();
        symbolFileMap.put(MICROPHONE_EMOJI, "voice note");
        symbolFileMap.put(PHOTO_EMOJI, "photo");
        symbolFileMap.put(VIDEO_EMOJI, "video");
        symbolFileMap.put(AUDIO_EMOJI, "musical note");
        symbolFileMap.put(PAGE_FACING_APP, "document");
        return symbolFileMap;
    }
}

/*
 * String constants for message file types: four MIME type values, a plain voice-note marker that
 * is not a MIME type, and the opus file extension without a leading dot.
 */
package com.taldelia.waagent.waRemovedFeature.adapters.viewHolders;

public class MessageFileTypesConstants {

    public static final String FILE_TYPE_PDF = "application/pdf";

    public static final String FILE_TYPE_MP3 = "audio/mpeg";

    public static final String FILE_TYPE_VIDEO = "video/mp4";

    public static final String FILE_TYPE_IMAGE = "image/jpeg";

    public static final String FILE_TYPE_VOICE_NOTE = "voice_note";

    public static final String OPUS_FILE_EXTENSION = "opus";

}

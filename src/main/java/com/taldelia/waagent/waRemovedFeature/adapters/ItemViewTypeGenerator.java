/*
 * Decides which row type a removed message gets. A message that may not be shown yet gets either
 * the blurred-file row or the plain row, with no hint of its file kind. A viewable message with a
 * usable attachment is routed by the type derived from its file extension, and every other message
 * gets the plain row. The held Context is needed both to decide visibility and to resolve the
 * attachment file.
 */
package com.taldelia.waagent.waRemovedFeature.adapters;

import android.content.Context;
import android.util.Log;

import com.taldelia.waagent.waRemovedFeature.Objects.WAMessage;
import com.taldelia.waagent.waRemovedFeature.adapters.viewHolders.MessageFileTypesConstants;

import java.io.File;

public class ItemViewTypeGenerator {
    private Context context;

    private void log(String message) {
        Log.i("vh_gene", message);
    }

    public ItemViewTypeGenerator(Context context) {
        this.context = context;
    }

    public int getMessageViewHolder(WAMessage message) {
        if (message.shouldShow(context)) {
            return getMessageVHNormally(message);
        } else {
            return getMessageViewHolderBlurring(message);
        }
    }

    private int getMessageVHNormally(WAMessage message) {
        log("get message vh: " + message.getMessageBody());
        if (messageHasAValidFile(message)) {
            log("message has a valid file");
            return getFileViewHolder(message);
        } else {
            log("message not have valid file");
            return ViewTypesConstants.NO_FILES_VH;
        }
    }

    /**
     * Any valid attachment on a locked message maps to the one blurred type, whether it is an
     * image, video, PDF or other file.
     */
    private int getMessageViewHolderBlurring(WAMessage message) {
        return messageHasAValidFile(message) ? ViewTypesConstants.VH_FILE_BLURRED : ViewTypesConstants.NO_FILES_VH;
    }

    /**
     * Reached only after messageHasAValidFile succeeded, which checked that the extension type was
     * non-null and longer than one character. Exact matches are tried first, then a substring
     * test, so any type containing pdf gets the PDF row and anything unmatched gets the generic
     * file row.
     */
    private int getFileViewHolder(WAMessage message) {

        File file = message.getFile(context);
        String fileType = message.getFileTypeFromExtension(file);

        if (fileType.equals(MessageFileTypesConstants.FILE_TYPE_IMAGE)) {
            return ViewTypesConstants.IMAGE_FILE_VH;
        } else if (fileType.equals(MessageFileTypesConstants.FILE_TYPE_VOICE_NOTE) || fileType.equals(MessageFileTypesConstants.FILE_TYPE_MP3)) {
            return ViewTypesConstants.VOICE_NOTE_FILE_VH;
        } else if (fileType.equals(MessageFileTypesConstants.FILE_TYPE_VIDEO)) {
            return ViewTypesConstants.VIDEO_FILE_VH;
        } else if (fileType.contains("pdf")) {
            return ViewTypesConstants.PDF_FILE_VH;
        } else {
            return ViewTypesConstants.ANY_FILE_VH;
        }

    }

    /**
     * All four checks must hold: the message reports a file, it has a file name, getFile returns
     * an object, and that file yields a type of at least two characters. A null or one-character
     * type makes the message count as having no file.
     */
    private boolean messageHasAValidFile(WAMessage message) {
        boolean hasFileByType = message.hasAFile();
        boolean hasFileName = message.getFileName() != null;

        File file = message.getFile(context);
        boolean fileObjectExists = file != null;

        boolean fileTypeOk = false;
        if (file != null) {
            String fileType = message.getFileTypeFromExtension(file);
            if (fileType != null && fileType.length() > 1) {
                fileTypeOk = true;
            }
        }

        return hasFileByType && hasFileName && fileObjectExists && fileTypeOk;
    }

}

/*
 * Picks a placeholder drawable for a message from the type of its attached file and records
 * whether the message body should be shown. getImageForMessageFileType sets that flag as a side
 * effect, so showHideBody reflects only the last message passed in and must be called after it.
 */
package com.taldelia.waagent.waRemovedFeature.Objects;

import android.content.Context;

import com.taldelia.waagent.R;
import com.taldelia.waagent.waRemovedFeature.adapters.viewHolders.MessageFileTypesConstants;

import java.io.File;

public class BlurredImageRetriever {

    private Context context;

    /**
     * Set only by getImageForMessageFileType; it is false until that method is first called.
     */
    private boolean shouldShowMsgBody ;

    public BlurredImageRetriever(Context context) {
        this.context = context;
    }

    public int getImageForMessageFileType(WAMessage message) {
        File file = message.getFile(context);
        String fileType = message.getFileTypeFromExtension(file);
        if (fileType.equals(MessageFileTypesConstants.FILE_TYPE_IMAGE) || fileType.equals(MessageFileTypesConstants.FILE_TYPE_VIDEO)) {
            shouldShowMsgBody = false;
            return R.drawable.ima_pl_holder;
        } else if (fileType.equals(MessageFileTypesConstants.FILE_TYPE_VOICE_NOTE)) {
            shouldShowMsgBody = true;
            return R.drawable.voice_note_blurred;
        } else if (fileType.contains("pdf")) {
            shouldShowMsgBody = true;
            return R.drawable.pdf_blurred;
        } else {
            shouldShowMsgBody = true;
            return R.drawable.file_blurred;
        }
    }

    /**
     * Returns the inverse of the flag: true for images and videos, false for every other type.
     */
    public boolean showHideBody(){
        return !shouldShowMsgBody;
    }
}

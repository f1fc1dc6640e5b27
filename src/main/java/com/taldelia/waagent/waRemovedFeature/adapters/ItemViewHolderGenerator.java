/*
 * Turns a view-type code into a freshly inflated row view and the matching view holder for the
 * removed-messages list. The code is expected to come from ItemViewTypeGenerator, and each
 * ViewTypesConstants value maps to one row layout and one holder class. The generator keeps no
 * state, so one instance can serve every onCreateViewHolder call.
 */
package com.taldelia.waagent.waRemovedFeature.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.taldelia.waagent.R;
import com.taldelia.waagent.waRemovedFeature.adapters.viewHolders.VH_message_with_file_blurred;
import com.taldelia.waagent.waRemovedFeature.adapters.viewHolders.VH_message_with_other_files_types;
import com.taldelia.waagent.waRemovedFeature.adapters.viewHolders.VH_message_with_pdf;
import com.taldelia.waagent.waRemovedFeature.adapters.viewHolders.VH_message_with_video;
import com.taldelia.waagent.waRemovedFeature.adapters.viewHolders.ViewHolderMessageWithImage;
import com.taldelia.waagent.waRemovedFeature.adapters.viewHolders.ViewHolderMessageWithoutFiles;
import com.taldelia.waagent.waRemovedFeature.adapters.viewHolders.ViewHolder_MessageWithVoiceNote;

public class ItemViewHolderGenerator {

    public ItemViewHolderGenerator() {
    }

    public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());

        View view;
        RecyclerView.ViewHolder viewHolder;
        // Every branch inflates with the parent but attachToRoot false, which gives the row the
        // parent's layout params while leaving attachment to RecyclerView, which adds the view
        // itself.
        switch (viewType) {
            case ViewTypesConstants.IMAGE_FILE_VH:
                view = layoutInflater.inflate(R.layout.one_row_deleted_msg_with_image, viewGroup, false);
                viewHolder = new ViewHolderMessageWithImage(view);
                break;
            case ViewTypesConstants.VOICE_NOTE_FILE_VH:
                view = layoutInflater.inflate(R.layout.one_row_deleted_msg_with_voice_note, viewGroup, false);
                viewHolder = new ViewHolder_MessageWithVoiceNote(view);
                break;
            case ViewTypesConstants.VIDEO_FILE_VH:
                view = layoutInflater.inflate(R.layout.one_row_deleted_msg_with_video, viewGroup, false);
                viewHolder = new VH_message_with_video(view);
                break;
            case ViewTypesConstants.PDF_FILE_VH:
                // PDF rows reuse the image row layout but are bound by their own holder class.
                view = layoutInflater.inflate(R.layout.one_row_deleted_msg_with_image, viewGroup, false);
                viewHolder = new VH_message_with_pdf(view);
                break;
            case ViewTypesConstants.ANY_FILE_VH:
                view = layoutInflater.inflate(R.layout.one_row_deleted_msg_with_any_file, viewGroup, false);
                viewHolder = new VH_message_with_other_files_types(view);
                break;
            case ViewTypesConstants.VH_FILE_BLURRED:
                view = layoutInflater.inflate(R.layout.one_row_deleted_msg_with_file_blurred, viewGroup, false);
                viewHolder = new VH_message_with_file_blurred(view);
                break;
            // NO_FILES_VH and any unrecognised code, such as a value added to ViewTypesConstants
            // but not handled here, fall back to the plain text row, so the holder is always
            // assigned before the return.
            case ViewTypesConstants.NO_FILES_VH:
            default:
                view = layoutInflater.inflate(R.layout.one_row_deleted_msg_no_files, viewGroup, false);
                viewHolder = new ViewHolderMessageWithoutFiles(view);
                break;
        }

        return viewHolder;
    }

}

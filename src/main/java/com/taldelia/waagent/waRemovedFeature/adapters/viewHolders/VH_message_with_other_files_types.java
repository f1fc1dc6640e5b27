/*
 * A RecyclerView view holder for a message row whose file matches none of the dedicated row types.
 * It caches the body text, file-extension label, posting time and image views once, so binding
 * needs no repeated findViewById lookups.
 */
package com.taldelia.waagent.waRemovedFeature.adapters.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldelia.waagent.R;

public class VH_message_with_other_files_types extends RecyclerView.ViewHolder {

    public TextView msgBody, file_extension;
    public ImageView imageView;
    public TextView postingTime;

    public VH_message_with_other_files_types(View itemView) {
        super(itemView);

        msgBody = itemView.findViewById(R.id.msgBody);
        file_extension = itemView.findViewById(R.id.file_extension);
        postingTime = itemView.findViewById(R.id.postingTime);

        imageView = itemView.findViewById(R.id.imageView);
    }
}

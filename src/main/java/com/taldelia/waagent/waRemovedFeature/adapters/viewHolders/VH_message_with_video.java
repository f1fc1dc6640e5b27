/*
 * A RecyclerView view holder for a message row carrying a video; it caches the body text, posting
 * time and image views once, at construction, for an adapter to bind.
 */
package com.taldelia.waagent.waRemovedFeature.adapters.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldelia.waagent.R;

public class VH_message_with_video extends RecyclerView.ViewHolder {

    public TextView msgBody;
    public ImageView imageView;
    public TextView postingTime;

    public VH_message_with_video(View itemView) {
        super(itemView);

        msgBody = itemView.findViewById(R.id.msgBody);
        postingTime = itemView.findViewById(R.id.postingTime);

        imageView = itemView.findViewById(R.id.imageView);
    }
}

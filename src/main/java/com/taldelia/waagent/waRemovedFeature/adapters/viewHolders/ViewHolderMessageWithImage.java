/*
 * A RecyclerView view holder for a message row with an image. It caches the body text, posting
 * time and image views, plus an upgrade-to-unlock layout and a remaining-time label, so the
 * adapter can hide the image behind the overlay. These are the same view ids that
 * VH_message_with_file_blurred looks up.
 */
package com.taldelia.waagent.waRemovedFeature.adapters.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.taldelia.waagent.R;

public class ViewHolderMessageWithImage extends RecyclerView.ViewHolder {

    public TextView msgBody;
    public ImageView imageView;
    public TextView postingTime;
    public ConstraintLayout upgradeToUnlockLayout;
    public TextView remainingTime;

    public ViewHolderMessageWithImage(View itemView) {
        super(itemView);

        msgBody = itemView.findViewById(R.id.msgBody);
        postingTime = itemView.findViewById(R.id.postingTime);

        imageView = itemView.findViewById(R.id.imageView);

        upgradeToUnlockLayout = itemView.findViewById(R.id.upgrade_to_unlock_layout);

        remainingTime = itemView.findViewById(R.id.remaining_time_to_unlock);
    }
}

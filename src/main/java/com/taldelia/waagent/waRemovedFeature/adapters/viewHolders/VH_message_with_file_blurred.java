/*
 * A RecyclerView view holder for a message row that shows a file together with an
 * upgrade-to-unlock overlay. It looks up its body text, image, posting time, remaining-time text
 * and the upgrade layout once, at construction. The fields are public so an adapter can bind them
 * directly, and findViewById leaves a field null for any id missing from the inflated layout.
 */
package com.taldelia.waagent.waRemovedFeature.adapters.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.taldelia.waagent.R;

public class VH_message_with_file_blurred extends RecyclerView.ViewHolder {

    public TextView msgBody;
    public ImageView imageView;
    public TextView postingTime;
    public TextView remainingTime;
    public ConstraintLayout upgradeToUnlockLayout;

    public VH_message_with_file_blurred(View itemView) {
        super(itemView);

        msgBody = itemView.findViewById(R.id.msgBody);
        postingTime = itemView.findViewById(R.id.postingTime);

        imageView = itemView.findViewById(R.id.imageView);

        upgradeToUnlockLayout = itemView.findViewById(R.id.upgrade_to_unlock_layout);

        remainingTime = itemView.findViewById(R.id.remaining_time_to_unlock);
    }
}

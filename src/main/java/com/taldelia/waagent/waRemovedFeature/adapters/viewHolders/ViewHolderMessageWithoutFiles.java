/*
 * The simplest message view holder: it caches only the body text and posting-time views of a row
 * that has no attached file.
 */
package com.taldelia.waagent.waRemovedFeature.adapters.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldelia.waagent.R;

public class ViewHolderMessageWithoutFiles extends RecyclerView.ViewHolder {

    public TextView msgBody;
    public TextView postingTime;

    public ViewHolderMessageWithoutFiles(View itemView) {
        super(itemView);

        msgBody = itemView.findViewById(R.id.msgBody);
        postingTime = itemView.findViewById(R.id.postingTime);
    }
}

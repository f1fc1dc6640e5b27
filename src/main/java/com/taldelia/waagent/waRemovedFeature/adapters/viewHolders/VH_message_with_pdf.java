/*
 * A RecyclerView view holder for a message row carrying a PDF; it caches the body, posting-time
 * and image views and fixes the image size at construction.
 */
package com.taldelia.waagent.waRemovedFeature.adapters.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldelia.waagent.R;

public class VH_message_with_pdf extends RecyclerView.ViewHolder {

    public TextView msgBody;
    public ImageView imageView;
    public TextView postingTime;

    public VH_message_with_pdf(View itemView) {
        super(itemView);

        msgBody = itemView.findViewById(R.id.msgBody);
        postingTime = itemView.findViewById(R.id.postingTime);

        imageView = itemView.findViewById(R.id.imageView);

        // Layout params sizes are in pixels, so the image is forced to 200 by 200 px whatever the
        // layout XML declares; FIT_XY then stretches the drawable to fill that box without keeping
        // its aspect ratio.
        imageView.getLayoutParams().height = 200;
        imageView.getLayoutParams().width = 200;
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }
}

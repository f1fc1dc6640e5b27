/*
 * A RecyclerView view holder for a voice-note row. It holds an ExoPlayer PlayerControlView for the
 * playback controls, a posting time and a duration label, and, unlike the other rows, no message
 * body view.
 */
package com.taldelia.waagent.waRemovedFeature.adapters.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.taldelia.waagent.R;

public class ViewHolder_MessageWithVoiceNote extends RecyclerView.ViewHolder {

    public PlayerControlView playerControlView;
    public TextView postingTime;
    public TextView durationTextView;

    public ViewHolder_MessageWithVoiceNote(View itemView) {
        super(itemView);

        postingTime = itemView.findViewById(R.id.postingTime);

        playerControlView = itemView.findViewById(R.id.playerView);

        durationTextView = itemView.findViewById(R.id.durationTextView);

    }
}

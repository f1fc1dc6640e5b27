/*
 * Shows status files as fixed-size cards in a RecyclerView, each with a preview and, for videos, a
 * play icon. Card size is the parent's measured size divided by the factors from
 * StatusCardDimensionCalculator. Previews are decoded on each bind. A tap hands the file at the
 * card's current position to the OnClickStatusFromAdapter given to the constructor. The list can
 * be swapped with updateAdapter, and isLongPressed decides whether every card shows its checkbox.
 */
package com.taldelia.waagent.statusesSaverFeature;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldelia.waagent.Global.LayoutGeneralUtils;
import com.taldelia.waagent.R;

import java.io.File;
import java.util.ArrayList;

public class StatusesCardViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final String TAG = "card_Adap";
    private Activity activity;
    private ArrayList<File> data;
    private OnClickStatusFromAdapter onClickStatusFromAdapterInterface;
    private StatusCardDimensionCalculator statusCardDimensionCalculator;
    /**
     * Read on each bind, so a change reaches a card only when that card is bound again.
     */
    boolean isLongPressed = false;

    private class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private ImageView playIcon;
        private CheckBox checkBox;
        private OnClickStatusFromAdapter onClickStatusFromAdapterInterface;

        MyViewHolder(View itemView, OnClickStatusFromAdapter onClickStatusFromAdapterInterface) {
            super(itemView);

            this.onClickStatusFromAdapterInterface =   onClickStatusFromAdapterInterface;
            imageView = itemView.findViewById(R.id.imageView);
            playIcon = itemView.findViewById(R.id.play_icon);
            checkBox = itemView.findViewById(R.id.checkbox);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The file is read at tap time from whichever list the adapter holds then. A card
            // that is being removed has no position and does nothing.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onClickStatusFromAdapterInterface.onClickStatusAction(data.get(position));
            }
        }
    }

    public StatusesCardViewAdapter(Activity activity, ArrayList<File> data, OnClickStatusFromAdapter onClickStatusFromAdapterInterface) {
        this.activity = activity;
        // The caller's list is kept as is, not copied, so later changes to it appear after the
        // next notify.
        this.data = data;
        this.onClickStatusFromAdapterInterface = onClickStatusFromAdapterInterface;

        statusCardDimensionCalculator = new StatusCardDimensionCalculator(activity);
    }

    public void updateAdapter(ArrayList<File> newData){
        // The old list is emptied before the new one is taken, which also empties it for anyone
        // else holding that list. When the current list is null, the new list is ignored and
        // nothing is redrawn.
        if (data != null) {
            data.clear();
            this.data = newData;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.one_status_layout_for_preview, parent, false);
        ViewGroup.LayoutParams params = v.getLayoutParams();

        double widthFactor = statusCardDimensionCalculator.getWidthFactor();
        double heightFactor =  statusCardDimensionCalculator.getHeightFactor();
        // Cards take a fraction of the parent's measured size, so the RecyclerView must already be
        // measured. For example, a 1080 by 1920 portrait parent gives (int)(1080 / 3.2) = 337 by
        // (int)(1920 / 4.5) = 426.
        params.width = (int) (parent.getMeasuredWidth() / widthFactor);
        params.height = (int) (parent.getMeasuredHeight() / heightFactor);

        v.setLayoutParams(params);
        return new MyViewHolder(v, onClickStatusFromAdapterInterface);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (data != null && data.size()>0) {
            File currentFile = data.get(position);
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            // Any failure here, out of memory included, is swallowed, and the card shows no
            // preview rather than a recycled card's previous one.
            try{
                if (Utils.fileIsImage(currentFile)){
                    // This constructor decodes the whole file at full size on every bind.
                    // CENTER_CROP fills the card without distortion.
                    Drawable d = new BitmapDrawable(activity.getApplicationContext().getResources(), currentFile.getPath());
                    myViewHolder.imageView.setImageDrawable(d);
                    myViewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    myViewHolder.playIcon.setVisibility(View.GONE);
                }
                else if (Utils.fileIsVideo(currentFile)){
                    // Videos keep whatever scale type the view already has, and the play icon
                    // marks the card as playable.
                    Bitmap videoThumb = LayoutGeneralUtils.getVideoThumbnail(currentFile);
                    Drawable d = new BitmapDrawable(activity.getApplicationContext().getResources(), videoThumb);
                    myViewHolder.imageView.setImageDrawable(d);
                    myViewHolder.playIcon.setVisibility(View.VISIBLE);
                }
            } catch (Throwable t){
                //preview failures are ignored
                myViewHolder.imageView.setImageDrawable(null);
            }

            if (isLongPressed){
                myViewHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the checkbox's space, so the card layout stays
                // the same when the boxes appear.
                myViewHolder.checkBox.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return data != null ? data.size() : 0;
    }

    private void showCheckBoxes(){
        isLongPressed = true;
        notifyDataSetChanged();
    }
}

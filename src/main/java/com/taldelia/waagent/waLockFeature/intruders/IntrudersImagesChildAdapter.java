/*
 * Fills a grid with the images of one day. Each cell loads its file through Glide, scaled with
 * centerInside, and shows the time the file was last modified. Tapping an image looks up the file
 * at the holder's current adapter position and starts the display activity with that File as an
 * extra. The activity is launched from the application context in a new task.
 */
package com.taldelia.waagent.waLockFeature.intruders;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.taldelia.waagent.Global.DisplayingDatesUtils;
import com.taldelia.waagent.R;
import com.taldelia.waagent.waLockFeature.activities.DisplayIntruderSelfieActivity;

import java.io.File;
import java.util.List;

public class IntrudersImagesChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<File> data;
    Context context;
    String TAG = "intr_img_ada";

    public IntrudersImagesChildAdapter(List<File> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.one_intruder_image_layout, parent, false);
        return new MyImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyImageViewHolder viewHolder = (MyImageViewHolder) holder;
        // With a null list, binding leaves the cell's previous content in place.
        if (data != null){
            File imageFile = data.get(position);
            // get the image location as a URI
            Uri uri = Uri.fromFile(imageFile);
            // Glide is tied to the application context, so the loads are not bound to any
            // activity's lifecycle.
            RequestBuilder<Drawable> gImage =
                    Glide.with(context.getApplicationContext()).load(uri).centerInside();
            gImage.into(viewHolder.imageView);

            long modificationDate = imageFile.lastModified();
            // Only the time within the day is shown, because the enclosing row already shows the
            // date.
            String displayingDate = DisplayingDatesUtils.getTimeInsideDate(modificationDate);
            viewHolder.imageDate.setText(displayingDate);
        }
    }

    private boolean isToday(long modificationDate) {
        return DateUtils.isToday(modificationDate);
    }

    private boolean isYesterday(long modificationDate) {
        return DateUtils.isToday(modificationDate + DateUtils.DAY_IN_MILLIS);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private class MyImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView imageView;
        private TextView imageDate;

        public MyImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.intruder_image);
            imageDate = itemView.findViewById(R.id.image_date);
            // Only the image responds to taps, not the date text.
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The holder's current adapter position is used so that a tap maps to the file now
            // shown in this cell.
            File image = data.get(getAdapterPosition());
            goToDisplayActivity(image);
        }
    }

    private void goToDisplayActivity(File image) {
        Intent intent = new Intent(context, DisplayIntruderSelfieActivity.class );

        // File is Serializable, so it travels as a serializable extra under a key read from the
        // string resources.
        intent.putExtra(context.getApplicationContext().getString(R.string.intent_extra_file_intruder_image), image);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }
}

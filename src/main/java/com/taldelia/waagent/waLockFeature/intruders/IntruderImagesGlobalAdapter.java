/*
 * Lists intruder images grouped by day. The outer RecyclerView has one row per distinct day label
 * of the files' modification times, and each row holds a nested grid RecyclerView of that day's
 * files. The day labels are computed once in the constructor, in the order they first appear in
 * the list, so a list sorted newest first gives the newest day first. Binding a row scans every
 * file again, recomputes its label and keeps the files whose label matches the row's.
 */
package com.taldelia.waagent.waLockFeature.intruders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldelia.waagent.Global.DisplayingDatesUtils;
import com.taldelia.waagent.Global.RecyclerViewCardViewUtils;
import com.taldelia.waagent.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IntruderImagesGlobalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<File> data;
    private final String TAG = "int_gl_ada";
    private ArrayList<String> dates;

    public IntruderImagesGlobalAdapter(Context context, List<File> data) {
        this.context = context;
        this.data = data;
        // The labels are built only here, so the row count is fixed for the life of this adapter.
        dates = getDataDates(data);
    }

    private ArrayList<String> getDataDates(List<File> data) {
        ArrayList<String> dates = new ArrayList<>();
        for (File file : data){
            long modificationDate = file.lastModified();
            String dateAsDay = DisplayingDatesUtils.getDateAsDay(context, modificationDate);
            // Each label is kept once. For example, files from day A, day B and day A again give
            // the labels [A, B].
            if (!dates.contains(dateAsDay))
                dates.add(dateAsDay);
        }
        return dates;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.one_row_intruder_images_global, parent, false);
        return new MyGlobalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyGlobalViewHolder viewHolder = (MyGlobalViewHolder) holder;
        String date = dates.get(position);
        viewHolder.dateTextView.setText(date);
        ArrayList<File> images = new ArrayList<>();
        for (int i = 0; i < data.size(); i++){
            File file = data.get(i);
            long modificationDate = file.lastModified();
            String dateAsDay = DisplayingDatesUtils.getDateAsDay(context, modificationDate);
            // Matching uses the formatted label string, so two files share a row exactly when
            // getDateAsDay formats their times the same way.
            if (dateAsDay.equals(date))
                images.add(file);
        }

        // now use the images list for the inside adapter
        IntrudersImagesChildAdapter childAdapter = new IntrudersImagesChildAdapter(images, context);
        // The column count is derived from the intruder image column width through the shared
        // utility. Each bind builds a new layout manager and a new child adapter for the row.
        float columnWidthForIntruderImage = RecyclerViewCardViewUtils.getColumnWidthForIntruderImage(context);
        int noOfColumns = RecyclerViewCardViewUtils.calculateNoOfColumns(context, columnWidthForIntruderImage);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, noOfColumns);
        viewHolder.childRecyclerView.setLayoutManager(gridLayoutManager);
        viewHolder.childRecyclerView.setItemAnimator( new DefaultItemAnimator() );
        viewHolder.childRecyclerView.setAdapter( childAdapter);
    }

    @Override
    public int getItemCount() {
        // There is one row per distinct day, not one row per file.
        return dates.size();
    }

    private static class MyGlobalViewHolder extends RecyclerView.ViewHolder{
        TextView dateTextView;
        RecyclerView childRecyclerView;

        public MyGlobalViewHolder(View itemView) {
            super(itemView);
            dateTextView = itemView.findViewById(R.id.dateTextView);
            childRecyclerView = itemView.findViewById(R.id.childRecyclerView);
        }

    }

}

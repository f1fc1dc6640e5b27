/*
 * Supplies a ViewPager with one zoomable page per image file. Each page inflates a layout, loads
 * its file into the PhotoView through Glide and is added to the container. destroyItem removes the
 * page again. The page view itself is the key object, which isViewFromObject compares by identity.
 * After updateAdapter swaps the list, getItemPosition reports every page as gone, so the pager
 * rebuilds all pages from the new list.
 */
package com.taldelia.waagent.waLockFeature.intruders;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.taldelia.waagent.R;

import java.io.File;
import java.util.List;

public class ImagesPagerAdapter extends PagerAdapter {
    LayoutInflater inflater;
    Context context;
    List<File> data;

    public ImagesPagerAdapter(Context context, List<File> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent; the container attaches it in the next steps, at
        // index 0.
        View imagesLayout = inflater.inflate(R.layout.fragment_one_intruder_image, null);
        PhotoView photoView = imagesLayout.findViewById(R.id.intruder_image);
        // The position indexes straight into the current list, so it must be below getCount().
        Uri uri = Uri.fromFile(data.get(position));
        Glide.with(context).load(uri).into(photoView);
        container.addView(imagesLayout, 0);
        return imagesLayout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public void updateAdapter(List<File> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, even pages
        // whose file did not change.
        return POSITION_NONE;
    }
}

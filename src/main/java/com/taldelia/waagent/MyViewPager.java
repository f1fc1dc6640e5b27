/*
 * ViewPager that lets a nested ViewPager keep horizontal drags based on its page position, and
 * uses the standard check for all other views.
 */
package com.taldelia.waagent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // A nested pager keeps the swipe until it is at its first or last page.
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v != this && v instanceof ViewPager) {
            ViewPager vp = (ViewPager) v;
            int i = vp.getCurrentItem();

            PagerAdapter adapter = vp.getAdapter();
            if (adapter != null) {
                // Negative dx means a drag toward the next page. On the last item, for example
                // item 4 of 5, this returns false; so does positive dx on item 0. In both cases
                // this pager takes the drag.
                return !(i == adapter.getCount() - 1 && dx < 0 || i == 0 && dx > 0);
            }
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}

package com.taldelia.waagent.Global;

import android.content.Context;
import android.util.DisplayMetrics;

public class RecyclerViewCardViewUtils {

    private static final float INTRUDER_IMAGE_COLUMN_WIDTH_DP = 120;

    public static float getColumnWidthForIntruderImage(Context context) {
        return INTRUDER_IMAGE_COLUMN_WIDTH_DP;
    }

    /**
     * Columns of the given width (dp) that fit the screen's width, at least one.
     */
    public static int calculateNoOfColumns(Context context, float columnWidthDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        return Math.max(1, (int) (screenWidthDp / columnWidthDp));
    }
}

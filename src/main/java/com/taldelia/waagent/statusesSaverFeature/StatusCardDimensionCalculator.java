/*
 * Gives the divisors the card adapter applies to its parent's measured size: 3.05 for width and 2
 * for height in landscape, and 3.2 and 4.5 otherwise.
 */
package com.taldelia.waagent.statusesSaverFeature;

import android.app.Activity;
import android.content.res.Configuration;

public class StatusCardDimensionCalculator {
    private final Activity activity;

    public StatusCardDimensionCalculator(Activity activity){
        this.activity = activity;
    }

    public double getWidthFactor(){
        if (isLandScape()) return 3.05;
        else return 3.2;
    }

    public double getHeightFactor(){
        if (isLandScape()) return 2;
        else return 4.5;
    }

    private boolean isLandScape() {
        // Any orientation other than landscape, including undefined, takes the portrait factors.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}

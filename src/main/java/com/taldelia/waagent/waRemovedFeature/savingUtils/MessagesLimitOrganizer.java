/*
 * Maps ranks 0 to 5 to doubling delay intervals in milliseconds and steps from one rank to the
 * next, for use in delaying when messages open.
 */
package com.taldelia.waagent.waRemovedFeature.savingUtils;

import android.util.SparseLongArray;

public class MessagesLimitOrganizer {
    private SparseLongArray intervals = getIntervalsArray();

    private SparseLongArray getIntervalsArray() {

        long[] timeArray = new long[]{
                3600000,  // 1 hour
                7200000,  // 2 hours
                14400000, // 4 hours
                28800000, // 8 hours
                57600000,  // 16 hours
                86400000}; // 24 hours

        SparseLongArray intervalsArray = new SparseLongArray();
        for (int i = 0; i < timeArray.length; i++) {
            intervalsArray.put(i, timeArray[i]);
        }
        return intervalsArray;
    }


    /**
     * Rank -1 yields the first interval. Rank 5, the last, yields itself again, so delays cap at
     * 24 hours. Any other rank r yields interval r+1; for example, 2 gives 28800000. A rank above
     * 5 or below -1 has no key, and SparseLongArray.get then returns 0.
     */
    public long getNextLimit(int rankNumber) {
        if (rankNumber == -1) { // then return the first one
            int key = intervals.keyAt(0);
            return intervals.get(key);
        }
        if (rankNumber == 5) {
            int index = intervals.size() - 1;
            int key = intervals.keyAt(index);
            return intervals.get(key);
        }
        return intervals.get(rankNumber + 1);
    }

    /**
     * A reverse lookup by value. The six values are distinct, so a value returned by getNextLimit
     * maps back to exactly one rank.
     */
    public int getLimitRank(long limit) {
        int index = intervals.indexOfValue(limit);
        return intervals.keyAt(index);
    }
}

package com.taldelia.waagent.settings.deleteOldMessages;

/**
 * holds the time range between the oldest and the most recent message
 */
public class TimeBarRange {


    //region =============================================================================>variables
    public static int factor = 1000 * 60 * 60;//an hour
    //endregion


    //region =============================================================================> objects
    private long oldestMessageTime;
    /**
     * Both bounds are epoch milliseconds. The conversion to hours depends on that.
     */
    private long mostRecentMessageTime;
    //endregion


    public TimeBarRange(long oldestMessageTime, long mostRecentMessageTime){
        // Each bound moves out by one millisecond, so the range is never empty in milliseconds.
        this.oldestMessageTime = oldestMessageTime -1;//just in case
        this.mostRecentMessageTime = mostRecentMessageTime +1;
    }




    //converting the time mapping to hours
    public int getMinimumHours(){
        // Integer division truncates to whole hours. For example, 7,199,999 ms / 3,600,000 gives
        // 1.
        return (int) (this.oldestMessageTime/factor);
    }

    public int getMaxHours(){
        // This also truncates, so both bounds can fall into the same hour.
        return (int) (this.mostRecentMessageTime/factor);

    }
}

package com.dravalia.lordshivaringtone;

/**
 * Time and progress conversions for the player's timer texts and its 0 to 100 seek bar.
 */
public class Utilities {

    /**
     * "m:ss", or "h:mm:ss" from an hour on; for example 65000 gives "1:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        // Each unit takes the remainder of the next larger one. For example, 3725000 ms gives 1 h,
        // 2 min and 5 s, shown as "1:02:05".
        long hours = milliseconds / (1000 * 60 * 60);
        long minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (milliseconds % (1000 * 60)) / 1000;

        String secondsString = (seconds < 10 ? "0" : "") + seconds;
        if (hours > 0) {
            return hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + secondsString;
        }
        return minutes + ":" + secondsString;
    }

    /**
     * The share of the track played, 0 to 100; 30000 of 120000 ms gives 25.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        // Multiplied before dividing, so shares below 1 percent are not lost to integer division.
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * The position in ms for a 0 to 100 progress; 50 of 200000 ms gives 100000.
     */
    public int progressToTimer(int progress, int totalDuration) {
        // Widened to long so that progress times a long track cannot overflow int before the
        // division.
        return (int) ((long) progress * totalDuration / 100);
    }
}

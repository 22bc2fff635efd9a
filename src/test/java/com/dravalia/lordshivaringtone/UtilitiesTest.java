package com.dravalia.lordshivaringtone;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UtilitiesTest {

    Utilities utils = new Utilities();

    @Test
    public void timerShowsHoursOnlyFromAnHourOn() {
        assertEquals("59:59", utils.milliSecondsToTimer(3599999));
        assertEquals("1:00:05", utils.milliSecondsToTimer(3605000));
    }

    @Test
    public void progressOfATrackWithoutDurationIsZero() {
        assertEquals(0, utils.getProgressPercentage(500, 0));
        assertEquals(25, utils.getProgressPercentage(30000, 120000));
    }
}

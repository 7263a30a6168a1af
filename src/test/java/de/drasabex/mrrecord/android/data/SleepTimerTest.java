/*
 * Checks SleepTimer on one instance. Setting a duration fixes an end time that many minutes ahead.
 * The time left is read in whole minutes, rounded up. Once the end passes, or 0 is set, the timer
 * reports 0 and no end time.
 */
package de.drasabex.mrrecord.android.data;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SleepTimerTest {

    @Test
    public void countsDownInWholeMinutesAndExpires() throws Exception {
        SleepTimer timer = new SleepTimer();
        assertEquals(0, timer.getRemainingMinutes());
        long before = System.currentTimeMillis();
        timer.setDuration(30);
        long end = timer.getEndTime().getTime() - before;
        // 30 minutes is 1,800,000 ms. The extra second allows for the clock ticking between
        // reading before and calling setDuration.
        assertTrue(end >= 30 * 60000 && end < 30 * 60000 + 1000);
        assertEquals(30, timer.getMinutes());
        assertEquals(30, timer.getRemainingMinutes());

        // The private endTime field is rewritten by reflection, so the countdown is tested without
        // waiting. This breaks if the field is renamed.
        Field endTime = SleepTimer.class.getDeclaredField("endTime");
        endTime.setAccessible(true);
        endTime.set(timer, new Date(System.currentTimeMillis() + 90000));
        // With 90 s left the timer reports 2 and with 30 s it reports 1, so part of a minute
        // counts as a whole one, while getMinutes keeps the 30 that was set.
        assertEquals(2, timer.getRemainingMinutes());
        endTime.set(timer, new Date(System.currentTimeMillis() + 30000));
        assertEquals(1, timer.getRemainingMinutes());
        assertEquals(30, timer.getMinutes());
        // An end 1 ms in the past counts as expired, which clears the set minutes and the end
        // time, not only the time left.
        endTime.set(timer, new Date(System.currentTimeMillis() - 1));
        assertEquals(0, timer.getRemainingMinutes());
        assertEquals(0, timer.getMinutes());
        assertNull(timer.getEndTime());

        // Setting 0 after 15 cancels the running timer instead of starting one that ends at once.
        timer.setDuration(15);
        timer.setDuration(0);
        assertEquals(0, timer.getMinutes());
        assertNull(timer.getEndTime());
    }
}

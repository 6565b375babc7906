/*
 * Robolectric test of how NtpTimeSync.getTimeInfo chooses its time source: with NTP sync off and
 * no baseline it reports the device clock, and once a local baseline is set on the holder's
 * instance it reports that baseline as synced.
 */
package com.startapp.networkTest.ntp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.startapp.networkTest.NetworkTestHolder;
import com.startapp.networkTest.data.TimeInfo;
import com.startapp.networkTest.enums.TimeSources;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NtpTimeSyncTest {

    @Test
    public void givesTheDeviceClockThenTheLocalBaseline() {
        // No NTP server is asked here.
        NetworkTestHolder.config.ntpSettings.NTP_SYNC_ENABLED = false;
        // The device reading is checked to fall between the clock values taken just before and
        // just after the call.
        long before = System.currentTimeMillis();
        TimeInfo device = NtpTimeSync.getTimeInfo();
        assertEquals(TimeSources.Device, device.TimeSource);
        assertFalse(device.IsSynced);
        assertTrue(device.TimestampMillis >= before && device.TimestampMillis <= System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(device.TimestampMillis);
        // Calendar.MONTH counts from zero, so January is 0 and month is expected as that value
        // plus 1.
        assertEquals(calendar.get(Calendar.MONTH) + 1, device.month);
        assertEquals(calendar.get(Calendar.SECOND), device.second);

        NtpTimeSync sync = NetworkTestHolder.getNtpTimeSync();
        // The baseline fields are set directly on the shared instance that getTimeInfo reads.
        sync.baseTimeMillis = 1700000000000L;
        // Taking the current elapsed time makes the elapsed offset zero, so the exact equality
        // below relies on SystemClock not advancing between set and read, as under Robolectric's
        // clock.
        sync.baseElapsedRealtime = SystemClock.elapsedRealtime();
        sync.localBaselineSet = true;
        TimeInfo baseline = NtpTimeSync.getTimeInfo();
        assertEquals(TimeSources.GPS, baseline.TimeSource);
        assertTrue(baseline.IsSynced);
        assertEquals(1700000000000L, baseline.TimestampMillis);
        assertEquals(1700000000000L, NtpTimeSync.getSyncedTimeMillis());
    }
}

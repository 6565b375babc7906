/*
 * Keeps a network-time estimate by querying an NTP server on a background task and extrapolating
 * from it with the monotonic elapsed-realtime clock. Each successful query stores a pair (elapsed
 * realtime at sync, NTP time), and both static getters add the time elapsed since then to get the
 * current time. A second pair, set from outside through the public baseline fields, takes priority
 * when it was set after the last NTP sync. The getters start a new query when the sync is older
 * than eight hours or missing. The in-progress flag and a 30-second back-off after a failed query
 * throttle these queries, and the class lock keeps getters and the task from interleaving.
 */
package com.startapp.networkTest.ntp;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.startapp.networkTest.NetworkTestHolder;
import com.startapp.networkTest.data.TimeInfo;
import com.startapp.networkTest.enums.TimeSources;
import com.startapp.networkTest.utils.TimeUtils;
import com.startapp.networkTest.utils.date.DateFields;

import java.util.TimeZone;

public class NtpTimeSync {

    /**
     *
     * CONSTANTS
     *
     */
    private static final String TAG = "NtpTimeSync";

    /**
     *
     * VARIABLES
     *
     */

    private NtpClient ntpClient;

    /**
     * Elapsed realtime of the last query that returned false. It starts at 0, so the back-off
     * check passes once device uptime exceeds 30 seconds. It is volatile because the background
     * thread writes it and the getters read it.
     */
    private volatile long lastFailedSyncMillis;

    /**
     * Set in onPreExecute, which runs inside executeOnExecutor, so the flag is already true when
     * syncIfStale returns and a second call cannot start a parallel query.
     */
    private volatile boolean syncInProgress = false;
    private boolean synced = false;

    /**
     * Baseline pair written by code outside this class: baseTimeMillis is the time value that held
     * when elapsed realtime was baseElapsedRealtime. The getters report it as the GPS source.
     */
    public boolean localBaselineSet = false;

    /**
     * Written together with ntpTimeAtSync under the class lock; the difference from the current
     * elapsed realtime is the extrapolation interval.
     */
    private long lastSyncElapsedMillis = -1;

    private long ntpTimeAtSync = -1;

    public long baseElapsedRealtime = -1;
    public long baseTimeMillis = -1;


    /**
     *
     * CONSTRUCTOR
     *
     */
    public NtpTimeSync() {
        ntpClient = new NtpClient();

        // Query NTP-server on start, if enabled in the configuration
        if (NetworkTestHolder.config.ntpSettings.NTP_SYNC_ENABLED) {
            new NtpQueryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     *
     * METHODS
     *
     */

    /**
     * Start a new NTP query unless one is running or the last failed query is less than 30 seconds old
     */
    private void syncIfStale() {
        // Query NTP-server again on stale sync
        if (NetworkTestHolder.config.ntpSettings.NTP_SYNC_ENABLED
                && !syncInProgress
                && (SystemClock.elapsedRealtime() - lastFailedSyncMillis > 30 * 1000L)) {
            // Uses the thread-pool executor so the network query does not wait behind other
            // AsyncTasks on the serial default queue.
            new NtpQueryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Interface method to get a TimeInfo-object with detailed data
     * @return TimeInfo
     */
    public static synchronized TimeInfo getTimeInfo() {
        TimeInfo timeInfo;

        long millis;
        TimeSources source;

        NtpTimeSync ntpTimeSync = NetworkTestHolder.getNtpTimeSync();

        timeInfo = new TimeInfo();
        timeInfo.IsSynced = ntpTimeSync.synced || ntpTimeSync.localBaselineSet;

        // The baseline wins only if it was taken later than the NTP sync. For example, a sync at
        // elapsed 1,000,000 and a baseline at 2,000,000 selects the baseline.
        if (ntpTimeSync.localBaselineSet && ntpTimeSync.baseElapsedRealtime > ntpTimeSync.lastSyncElapsedMillis) {
            // Baseline 1,700,000,000,000 at elapsed 2,000,000 and elapsed now 2,060,000 give
            // millis = 1,700,000,060,000.
            millis = ntpTimeSync.baseTimeMillis + (SystemClock.elapsedRealtime() - ntpTimeSync.baseElapsedRealtime);
            // A positive value means the device clock is ahead of the estimate.
            timeInfo.DeviceDriftMillis = System.currentTimeMillis() - millis;
            timeInfo.MillisSinceLastSync = millis - ntpTimeSync.baseTimeMillis;
            source = TimeSources.GPS;
            // 8 * 60 * 60 * 1000 = 28,800,000 ms; below that age no re-query is attempted.
            if (SystemClock.elapsedRealtime() - ntpTimeSync.lastSyncElapsedMillis > 8 * 60 * 60 * 1000L) { // sync at most every 8 hour
                ntpTimeSync.syncIfStale();
            }
        } else {
            if (ntpTimeSync.synced) {
                if (SystemClock.elapsedRealtime() - ntpTimeSync.lastSyncElapsedMillis > 8 * 60 * 60 * 1000L) { // sync at most every 8 hour
                    ntpTimeSync.syncIfStale();
                }
                millis = ntpTimeSync.ntpTimeAtSync + (SystemClock.elapsedRealtime() - ntpTimeSync.lastSyncElapsedMillis);
                timeInfo.DeviceDriftMillis = System.currentTimeMillis() - millis;
                timeInfo.MillisSinceLastSync = millis - ntpTimeSync.ntpTimeAtSync;
                source = TimeSources.NTP;
            } else {
                // With no sync at all, every call tries to query, limited only by syncIfStale's
                // throttling.
                ntpTimeSync.syncIfStale();
                millis = System.currentTimeMillis();
                source = TimeSources.Device;
            }
        }

        timeInfo.TimestampTableau = TimeUtils.formatTimestamp(millis, true);
        timeInfo.TimestampDateTime = TimeUtils.formatTimestamp(millis, false);
        // Converts the zone offset from milliseconds to hours; for example, 5,400,000 ms gives
        // 1.5.
        timeInfo.TimestampOffset = TimeZone.getDefault().getOffset(millis) / 1000.0f / 60.0f / 60.0f;

        timeInfo.TimestampMillis = millis;

        DateFields df = TimeUtils.toDateFields(millis);

        timeInfo.year = df.year;
        timeInfo.month = df.month;
        timeInfo.day = df.day;
        timeInfo.hour = df.hour;
        timeInfo.minute = df.minute;
        timeInfo.second = df.second;
        timeInfo.millisecond = df.millisecond;

        timeInfo.TimeSource = source;
        return timeInfo;
    }

    /**
     * Get current validated time in milliseconds
     * @return long
     */
    public static synchronized long getSyncedTimeMillis() {
        long millis;
        NtpTimeSync ntpTimeSync = NetworkTestHolder.getNtpTimeSync();

        if (ntpTimeSync.localBaselineSet && ntpTimeSync.baseElapsedRealtime > ntpTimeSync.lastSyncElapsedMillis) {
            if (SystemClock.elapsedRealtime() - ntpTimeSync.lastSyncElapsedMillis > 8 * 60 * 60 * 1000L) { // sync at most every 8 hour
                ntpTimeSync.syncIfStale();
            }
            millis = ntpTimeSync.baseTimeMillis + (SystemClock.elapsedRealtime() - ntpTimeSync.baseElapsedRealtime);
        }
        else if (ntpTimeSync.synced) {
            if (SystemClock.elapsedRealtime() - ntpTimeSync.lastSyncElapsedMillis > 8 * 60 * 60 * 1000L) { // sync at most every 8 hour
                ntpTimeSync.syncIfStale();
            }
            millis = ntpTimeSync.ntpTimeAtSync + (SystemClock.elapsedRealtime() - ntpTimeSync.lastSyncElapsedMillis);
        } else {
            ntpTimeSync.syncIfStale();
            millis = System.currentTimeMillis();
        }

        return millis;
    }

    /**
     *
     * ASYNC-TASK for Ntp-Sync-check
     *
     */
    final class NtpQueryTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            syncInProgress = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return queryNtpServer();
        }

        private Void queryNtpServer() {
            try {
                // On a true return the client's ntpTime field holds the result. Only a false
                // return starts the back-off; a thrown exception does not.
                if(ntpClient.requestTime("0.de.pool.ntp.org")) {
                    long ntpTime = ntpClient.ntpTime;
                    // accept only plausible timestamps
                    if(ntpTime > 1458564533202L && ntpTime < 3468524400000L) {
                        // under the getters' lock, so that they never read half of a sync
                        synchronized (NtpTimeSync.class) {
                            lastSyncElapsedMillis = SystemClock.elapsedRealtime();
                            ntpTimeAtSync = ntpTime;

                            synced = true;
                        }
                    }
                } else {
                    lastFailedSyncMillis = SystemClock.elapsedRealtime();
                }
            } catch (Exception e) {
                // a failed query leaves the previous sync state untouched
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground, which allows the next stale check to
            // start a query.
            syncInProgress = false;
        }
    }

}

// Stand-in for StartApp SDK's NetworkTestHolder: the SDK is not served by any registry.
// Holds the config NtpTimeSync reads and the one NtpTimeSync.
package com.startapp.networkTest;

import com.startapp.networkTest.ntp.NtpTimeSync;

public class NetworkTestHolder {

    public static Config config = new Config();

    private static NtpTimeSync ntpTimeSync;

    private NetworkTestHolder() {
    }

    // Made on first use
    public static synchronized NtpTimeSync getNtpTimeSync() {
        if (ntpTimeSync == null) {
            ntpTimeSync = new NtpTimeSync();
        }
        return ntpTimeSync;
    }

    public static class Config {
        public NtpSettings ntpSettings = new NtpSettings();
    }

    public static class NtpSettings {
        public boolean NTP_SYNC_ENABLED = true;
    }
}

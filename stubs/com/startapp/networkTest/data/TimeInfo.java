// Stand-in for StartApp SDK's TimeInfo: the SDK is not served by any registry.
// Plain holder of the fields NtpTimeSync fills in.
package com.startapp.networkTest.data;

import com.startapp.networkTest.enums.TimeSources;

public class TimeInfo {

    public boolean IsSynced;
    public long DeviceDriftMillis;
    public long MillisSinceLastSync;

    public String TimestampTableau;
    public String TimestampDateTime;
    public float TimestampOffset;
    public long TimestampMillis;

    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int millisecond;

    public TimeSources TimeSource;
}

// Stand-in for StartApp SDK's TimeSources: the SDK is not served by any registry.
package com.startapp.networkTest.enums;

public enum TimeSources {
    GPS,
    NTP,
    Device
}

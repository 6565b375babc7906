// Stand-in for StartApp SDK's Ad base class: the SDK is not served by any registry.
package com.startapp.android.publish.adsCommon;

public class Ad {
}

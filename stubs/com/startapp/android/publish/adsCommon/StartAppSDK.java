// Stand-in for StartApp SDK's StartAppSDK: the SDK is not served by any registry,
// and there is no ad server here.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    private StartAppSDK() {
    }

    // Nothing to set up: there is no ad server to register with
    public static void init(Context context, String appId, boolean returnAds) {
    }
}

// Stand-in for StartApp SDK's interstitial StartAppAd: the SDK is not served by any registry,
// and there is no ad server here, so no ad ever loads or shows.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {

    // Nothing to keep: no ad is ever fetched
    public StartAppAd(Context context) {
    }

    // No ad server: report the failure right away
    public void loadAd(AdEventListener listener) {
        if (listener != null) {
            listener.onFailedToReceiveAd(this);
        }
    }

    // Nothing to show; the log line tells tests the interstitial was asked for
    public boolean showAd() {
        Log.i("StartAppAd", "showAd: no ad to show");
        return false;
    }
}

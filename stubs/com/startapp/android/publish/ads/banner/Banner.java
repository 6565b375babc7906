// Stand-in for StartApp SDK's Banner view: the SDK is not served by any registry,
// and there is no ad server here, so it never shows an ad.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {

    private final BannerListener listener;

    public Banner(Context context, BannerListener listener) {
        super(context);
        this.listener = listener;
    }

    // No ad server: report the failure and stay empty
    public void loadAd() {
        if (listener != null) {
            listener.onFailedToReceiveAd(this);
        }
    }
}

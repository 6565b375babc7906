/*
 * Shows StartApp banner and interstitial ads behind the Revenue.AdHandler interface. A caller
 * constructs it with an activity and the layout that hosts the banner, passes a Revenue through
 * setRevenue, then calls initialize, which starts the SDK and creates both ads; onShowInterstitial
 * later shows the loaded interstitial. Banner and interstitial creation and display are each gated
 * by the static showAd checks of AdMobInAppBillingActivity and AmazonInAppBillingActivity, so when
 * either returns false nothing is created or shown.
 */
package grant.vob.player.revenue;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartApp implements Revenue.AdHandler {

    Activity context = null;
    LinearLayout adLayout = null;
    Revenue revenue = null;

    public StartApp(Activity con, LinearLayout ad)
    {
        context = con;
        adLayout = ad;
    }

    /**
     * Returns this in every case so the call can be chained; when the AdMob check says no ads, the
     * SDK is not initialized and no ad is created.
     */
    public Revenue.AdHandler initialize()
    {

        if (!AdMobInAppBillingActivity.showAd(context))
            return this;

        StartAppSDK.init(context, "YOUR_STARTAPP_APP_ID", false);

        createBannerAd();
        createInterstitialAds();

        return this;
    }

    public void setRevenue(Revenue r)
    {
        revenue = r;
    }

    /**
     * Needs setRevenue to have been called first, since revenue is read before anything else. The
     * banner replaces whatever views adLayout already holds, then starts loading; its listener
     * only logs events.
     */
    public void createBannerAd()
    {
        if (!revenue.getShowBannerAds())
            return;

        boolean admob = AdMobInAppBillingActivity.showAd(context);
        boolean amazon = AmazonInAppBillingActivity.showAd(context);

        if (!admob || !amazon)
            return;

        Banner banner = new Banner(context,  new BannerListener()
        {
            @Override
            public void onReceiveAd(View banner)
            {
                Log.d("StartApp", "banner - onReceiveAd");
            }

            @Override
            public void onFailedToReceiveAd(View banner)
            {
                Log.d("StartApp", "banner - onFailedToReceiveAd");
            }

            @Override
            public void onClick(View banner) {
                Log.d("StartApp", "banner - onClick");
            }
        });

        adLayout.removeAllViews();
        adLayout.addView(banner);
        banner.loadAd();
    }

    /**
     * interstitialAd stays null unless both checks pass; the loaded ad is kept in the field for
     * displayInterstitial.
     */
    public void createInterstitialAds()
    {
        boolean admob = AdMobInAppBillingActivity.showAd(context);
        boolean amazon = AmazonInAppBillingActivity.showAd(context);

        if (admob && amazon)
        {
            interstitialAd = new StartAppAd(context);
            interstitialAd.loadAd(new AdEventListener(){

                @Override
                public void onReceiveAd(Ad arg0) {
                    Log.d("StartApp", "interstitial - onReceiveAd");
                }

                @Override
                public void onFailedToReceiveAd(Ad arg0) {
                    Log.d("StartApp", "interstitial - onFailedToReceiveAd");
                }
            });
        }
    }

    @Override
    public void onShowInterstitial()
    {
        displayInterstitial();
    }

    @Override
    public void onResume()
    {

    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onBackPressed()
    {

    }

    @Override
    public void onDestroy()
    {

    }

    @Override
    public void onStop()
    {

    }

    private StartAppAd interstitialAd = null;

    /**
     * Repeats the two checks used in createInterstitialAds, so showAd is reached only when the
     * interstitial was created, provided both checks still give the answers they gave at creation.
     */
    public void displayInterstitial()
    {
        boolean admob = AdMobInAppBillingActivity.showAd(context);
        boolean amazon = AmazonInAppBillingActivity.showAd(context);

        if (!admob || !amazon)
            return;

        interstitialAd.showAd();
    }
}

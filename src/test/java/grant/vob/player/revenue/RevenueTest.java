/*
 * Builds the converter and image viewer screens and checks their ads against the static purchased
 * flag of AdMobInAppBillingActivity. Unpaid screens must hold a Banner in ad_layout, show
 * ad_space, and finish on Home while asking once for an interstitial. StartAppAd.showAd writes one
 * line under the tag "StartAppAd", so counting those lines counts the requests. tearDown resets
 * the flag, because as a static it would carry into later tests.
 */
package grant.vob.player.revenue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.startapp.android.publish.ads.banner.Banner;

import grant.vob.player.ConverterActivity;
import grant.vob.player.ImageViewerActivity;
import grant.vob.player.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RevenueTest {

    static Activity[] screens() {
        // The viewer gets its path and name under the same extras keys that
        // ImageViewerActivityTest uses.
        Intent intent = new Intent().putExtra("image_file_path", "/a.png").putExtra("image_file_name", "a.png");
        return new Activity[]{
                Robolectric.buildActivity(ConverterActivity.class).setup().get(),
                Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get()};
    }

    @After
    public void tearDown() {
        AdMobInAppBillingActivity.purchased = false;
    }

    @Test
    public void unpaidScreensShowABannerAndAskForTheInterstitialOnLeaving() {
        for (Activity screen : screens()) {
            // The log is cleared for each screen, so the count covers only this screen's Home
            // press.
            ShadowLog.clear();
            LinearLayout ad_layout = screen.findViewById(R.id.ad_layout);
            assertTrue(ad_layout.getChildAt(0) instanceof Banner);
            assertEquals(LinearLayout.VISIBLE, screen.findViewById(R.id.ad_space).getVisibility());
            shadowOf(screen).clickMenuItem(android.R.id.home);
            assertTrue(screen.isFinishing());
            // Exactly one interstitial request per screen is expected when leaving unpaid.
            assertEquals(1, ShadowLog.getLogsForTag("StartAppAd").size());
        }
    }

    @Test
    public void paidScreensShowNoAds() {
        // Set before screens() builds the activities, so the flag is in effect during their setup.
        AdMobInAppBillingActivity.purchased = true;
        for (Activity screen : screens()) {
            ShadowLog.clear();
            assertEquals(0, ((LinearLayout) screen.findViewById(R.id.ad_layout)).getChildCount());
            assertEquals(LinearLayout.GONE, screen.findViewById(R.id.ad_space).getVisibility());
            shadowOf(screen).clickMenuItem(android.R.id.home);
            // A paid screen must not ask for an interstitial at all.
            assertEquals(0, ShadowLog.getLogsForTag("StartAppAd").size());
        }
    }
}

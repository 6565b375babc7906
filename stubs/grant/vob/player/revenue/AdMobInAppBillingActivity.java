// Stand-in for the app's AdMob in-app billing activity: its billing SDK is not served by any registry,
// so nothing is ever bought and ads always show.
package grant.vob.player.revenue;

import android.content.Context;

public class AdMobInAppBillingActivity {

    // Only a test's own code may set this; the app never does
    static boolean purchased = false;

    // True when ads should show, i.e. the user has not paid
    public static boolean showAd(Context context) {
        return !purchased;
    }
}

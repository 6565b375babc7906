package grant.vob.player.revenue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Ads of one screen: picks the ad handler, keeps the banner space, and passes the screen's
 * lifecycle on to the handler.
 */
public class Revenue {

    Activity activity = null;
    LinearLayout ad_layout = null;
    View ad_space = null;
    boolean admob = false;
    AdHandler ad_handler = null;

    public interface AdHandler {
        void onShowInterstitial();
        void onResume();
        void onPause();
        void onStart();
        void onBackPressed();
        void onDestroy();
        void onStop();
    }

    public Revenue(Activity activity,LinearLayout ad_layout){
        this.activity = activity;
        this.ad_layout = ad_layout;
    }

    /**
     * The project holds no AdMob handler, so only false gives ads, through StartApp.
     */
    public void initializeAdmobSDK(boolean admob){
        this.admob = admob;
    }

    public void setAdSpace(View ad_space){
        this.ad_space = ad_space;
    }

    public boolean getShowBannerAds(){
        return true;
    }

    /**
     * The ad space shows only while a banner stands in ad_layout.
     */
    public void initialize(){
        if(!admob){
            StartApp start_app = new StartApp(activity,ad_layout);
            start_app.setRevenue(this);
            ad_handler = start_app.initialize();
        }
        if(ad_space!=null){
            ad_space.setVisibility(ad_layout.getChildCount()>0 ? View.VISIBLE : View.GONE);
        }
    }

    public void onShowInterstitial(){
        if(ad_handler!=null)
            ad_handler.onShowInterstitial();
    }

    public void onResume(){
        if(ad_handler!=null)
            ad_handler.onResume();
    }

    public void onPause(){
        if(ad_handler!=null)
            ad_handler.onPause();
    }

    public void onStart(){
        if(ad_handler!=null)
            ad_handler.onStart();
    }

    public void onDestroy(){
        if(ad_handler!=null)
            ad_handler.onDestroy();
    }

    public void onStop(){
        if(ad_handler!=null)
            ad_handler.onStop();
    }
}

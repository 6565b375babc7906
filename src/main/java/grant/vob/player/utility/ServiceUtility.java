package grant.vob.player.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ServiceUtility {

    /**
     * On API 26 and above the service must call startForeground soon after this start.
     */
    public static void startForegroundService(Context context,Class<?> service){
        Intent intent = new Intent(context,service);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            context.startForegroundService(intent);
        }else{
            context.startService(intent);
        }
    }

    public static void stopService(Context context,Class<?> service){
        context.stopService(new Intent(context,service));
    }

    /**
     * Looks for the class name among this app's running services.
     */
    public static boolean isServiceRunning(Context context,Class<?> service){
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for(ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)){
            if(service.getName().equals(info.service.getClassName())){
                return true;
            }
        }
        return false;
    }
}

/*
 * Every call looks up the default SharedPreferences again, so values are shared by all components
 * of the app, such as the CONVERTING flag read by both the image list and the converter screen.
 */
package grant.vob.player.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes single values in the app's default SharedPreferences. Every getter returns
 * its default when the key was never saved.
 */
public class PreferenceUtility {

    private static SharedPreferences getPreferences(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getStringPrefrence(Context context,String key,String default_value){
        return getPreferences(context).getString(key,default_value);
    }

    public static void saveStringPrefrence(Context context,String key,String value){
        // commit writes synchronously before returning, so a read right after the save sees the
        // new value; its boolean result is ignored.
        getPreferences(context).edit().putString(key,value).commit();
    }

    public static int getIntegerPrefrence(Context context,String key,int default_value){
        return getPreferences(context).getInt(key,default_value);
    }

    public static void saveIntegerPrefrence(Context context,String key,int value){
        getPreferences(context).edit().putInt(key,value).commit();
    }

    public static boolean getBooleanPrefrence(Context context,String key,boolean default_value){
        return getPreferences(context).getBoolean(key,default_value);
    }

    public static void saveBooleanPrefrence(Context context,String key,boolean value){
        getPreferences(context).edit().putBoolean(key,value).commit();
    }
}

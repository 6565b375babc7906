package grant.vob.player.utility;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

public class SdCardUtility {

    /**
     * Roots of the storage volumes other than the primary one, taken from the app's files folder
     * on each, e.g. "/storage/1A2B-3C4D/Android/data/..." gives "/storage/1A2B-3C4D". Empty when
     * there is no such volume.
     */
    public static ArrayList<String> getSdCardPaths(Context context){
        ArrayList<String> paths = new ArrayList<>();
        File[] directories = ContextCompat.getExternalFilesDirs(context,null);
        for(int i = 1;i<directories.length;i++){
            if(directories[i]!=null){
                String path = directories[i].getAbsolutePath();
                int end = path.indexOf("/Android/");
                paths.add(end>0 ? path.substring(0,end) : path);
            }
        }
        return paths;
    }
}

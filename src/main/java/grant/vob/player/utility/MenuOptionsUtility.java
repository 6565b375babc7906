/*
 * Builds an ACTION_SEND intent through a chooser, or an ACTION_VIEW intent, for one path. Both
 * take the content URI and the MIME type from the same two private helpers.
 */
package grant.vob.player.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import grant.vob.player.R;

import java.io.File;
import java.util.Locale;

/**
 * Hands a file to other apps through the app's FileProvider, with read permission on its URI.
 */
public class MenuOptionsUtility {

    public static void shareFile(Activity activity,String path){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(path));
        intent.putExtra(Intent.EXTRA_STREAM,getUri(activity,path));
        // The grant lets the receiving app read the content URI without storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent,activity.getString(R.string.share)));
    }

    public static void viewFile(Activity activity,String path){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(activity,path),getMimeType(path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    private static Uri getUri(Activity activity,String path){
        // The authority is the package name plus ".provider" and has to match the provider's
        // declared authority; FileProvider throws IllegalArgumentException for a file outside its
        // configured roots.
        return FileProvider.getUriForFile(activity,activity.getPackageName()+".provider",new File(path));
    }

    /**
     * From the extension, e.g. "a.PDF" gives "application/pdf"; an unknown one gives the wildcard type.
     */
    private static String getMimeType(String path){
        // With no dot, lastIndexOf returns -1, so the whole path, lowercased, is looked up as the
        // extension.
        String extension = path.substring(path.lastIndexOf(".")+1).toLowerCase(Locale.US);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mime==null ? "*/*" : mime;
    }
}

package grant.vob.player.utility;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.Html;

/**
 * Message dialogs with a single OK button.
 */
public class DialogUtility {

    public static void showDialog(Activity activity,CharSequence message){
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,null)
                .show();
    }

    /**
     * The message is rendered from HTML, e.g. "<b>Name</b><br/>a.png" shows "Name" in bold.
     */
    public static void showHtmlTextDialog(Activity activity,String html){
        showDialog(activity,Html.fromHtml(html));
    }
}

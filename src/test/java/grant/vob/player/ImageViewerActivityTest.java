/*
 * Opens the single-image viewer with a file path and name in its intent extras, then checks the
 * title, the share intent and the About dialog text. The images come from GraphicsMagick, so their
 * width, height and format are known in advance. The TIFF case polls until the image view has a
 * drawable before reading About.
 */
package grant.vob.player;

import static grant.vob.player.TestSupport.image;
import static grant.vob.player.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import grant.vob.player.utility.FileUtility;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {

    /**
     * Puts the path and name under the extras keys the viewer reads, and returns the activity
     * fully set up.
     */
    static ImageViewerActivity open(File file) {
        Intent intent = new Intent().putExtra("image_file_path", file.getPath()).putExtra("image_file_name", file.getName());
        return Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
    }

    /**
     * About shows all details as one message string, read from the latest dialog. The assertions
     * expect each label and its value on separate lines.
     */
    static String about(ImageViewerActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.about);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void showsAnImageWithShareAndAbout() throws Exception {
        File storage = new File(FileUtility.STORAGE);
        // Roots external storage at the parent of FileUtility.STORAGE, so the image sits beneath
        // that root, which About shows as /internal Storage.
        ShadowEnvironment.setExternalStorageDirectory(storage.getParentFile().toPath());
        File png = image(storage, "shown.png", "40x30");
        ImageViewerActivity activity = open(png);
        assertEquals("shown.png", activity.getSupportActionBar().getTitle());

        shadowOf(activity).clickMenuItem(R.id.share);
        // Share goes through a chooser, so the send intent is the chooser's EXTRA_INTENT. Its
        // stream is a content URI under the app's file provider authority.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("grant.vob.player.provider", stream.getAuthority());

        String details = about(activity);
        assertTrue(details, details.contains("Format\nPNG (Portable Network Graphics)"));
        assertTrue(details, details.contains("Storage\n/internal Storage/Pictures/"));
        assertTrue(details, details.contains("Width\n40\n"));
        assertTrue(details, details.contains("Height\n30\n"));
    }

    @Test
    public void showsATiffThroughGraphicsMagick() throws Exception {
        File tiff = image(new File(FileUtility.STORAGE), "scan.tiff", "12x7");
        final ImageViewerActivity activity = open(tiff);
        // Polls while running the main looper, because the TIFF drawable is set only after
        // background work finishes.
        waitUntil(() -> ((ImageView) activity.findViewById(R.id.image)).getDrawable() != null);

        String details = about(activity);
        assertTrue(details, details.contains("Format\nTIFF (Tagged Image File Format)"));
        assertTrue(details, details.contains("Mime type\nimage/tiff"));
        assertTrue(details, details.contains("Width\n12\n"));
        assertTrue(details, details.contains("Height\n7\n"));
    }
}

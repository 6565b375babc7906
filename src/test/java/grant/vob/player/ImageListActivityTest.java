/*
 * Exercises the image list screen on Robolectric's external storage, seeded with three
 * GraphicsMagick-made images in two folders. Each test starts the activity and waits for the
 * background scan to hide the loading view. It then checks the folder list, the per-folder file
 * list, checkbox selection, or queuing a conversion. The FileList and ConversionList singletons
 * keep their contents between tests, so setUp clears both before seeding.
 */
package grant.vob.player;

import static grant.vob.player.TestSupport.idleFor;
import static grant.vob.player.TestSupport.image;
import static grant.vob.player.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import grant.vob.player.adapter.DirectoryAdapter;
import grant.vob.player.adapter.FolderBrowserAdapter;
import grant.vob.player.cache.ConversionList;
import grant.vob.player.cache.FileList;
import grant.vob.player.model.Conversion;
import grant.vob.player.service.ConvertFileService;
import grant.vob.player.utility.FileUtility;
import grant.vob.player.utility.PreferenceUtility;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ImageListActivityTest {

    File root;
    /**
     * The last-modified times set in setUp fix the newest-first order that the scan assertions
     * rely on.
     */
    File camera_a, camera_b, shot;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the storage permission lets the activity scan; one test later denies it to see
        // the no-scan path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FileList.instance().selected_files.clear();
        ConversionList.instance().conversion_list.clear();
        root = Environment.getExternalStorageDirectory();
        camera_a = image(new File(root, "DCIM/Camera"), "a.png", "40x30");
        camera_b = image(new File(root, "DCIM/Camera"), "b.jpg", "20x10");
        shot = image(new File(root, "Pictures/Shots"), "c.gif", "8x8");
        // camera_b (3000000) is newest, shot (2000000) is next and camera_a (1000000) is oldest.
        // So the expected order is b, c, a across all folders, and b, a within Camera.
        camera_a.setLastModified(1000000L);
        camera_b.setLastModified(3000000L);
        shot.setLastModified(2000000L);
    }

    /**
     * Returns only once waitUntil, running the main looper, sees the loading view GONE, so callers
     * get a finished scan.
     */
    ImageListActivity startScanned() throws Exception {
        final ImageListActivity activity = Robolectric.buildActivity(ImageListActivity.class).setup().get();
        waitUntil(() -> activity.loading.getVisibility() == View.GONE);
        return activity;
    }

    /**
     * A RecyclerView binds no view holders until it is measured and laid out, so this forces a
     * 1080 by 4000 layout first. If the position is still unbound, the lookup gives null and the
     * itemView access throws.
     */
    static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void browsesFoldersThenTheFilesOfOne() throws Exception {
        ImageListActivity activity = startScanned();
        RecyclerView rv = activity.image_browser;
        assertTrue(rv.getAdapter() instanceof DirectoryAdapter);
        // Row 0 is the "All Photos" entry counting all three images, followed by one row per
        // folder.
        assertEquals("All Photos", text(row(rv, 0), R.id.directory_name));
        assertEquals("3", text(row(rv, 0), R.id.directory_image_count));
        assertEquals("Camera", text(row(rv, 1), R.id.directory_name));
        assertEquals("2", text(row(rv, 1), R.id.directory_image_count));
        assertEquals("Shots", text(row(rv, 2), R.id.directory_name));
        for (int i = 0; i < 3; i++) {
            // Prints each folder row and its count to the test output; nothing here is asserted.
            System.out.println("launcher: " + text(row(rv, i), R.id.directory_name) + " (" + text(row(rv, i), R.id.directory_image_count) + ")");
        }

        // Tapping a folder card switches the same RecyclerView to the file adapter, titled with
        // the folder name and count. The click is handled after a delay, hence idleFor(60).
        row(rv, 1).findViewById(R.id.cv).performClick();
        idleFor(60);
        assertTrue(rv.getAdapter() instanceof FolderBrowserAdapter);
        assertEquals("Camera (2)", activity.getSupportActionBar().getTitle());
        // A span count of 1 is the list layout, where each file shows its name, path, dimensions
        // and size.
        assertEquals(1, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        View first = row(rv, 0);
        assertEquals("b.jpg", text(first, R.id.file_name));
        // The expected path starts with "/internal Storage" where the external storage root would
        // be.
        assertEquals("/internal Storage/DCIM/Camera/", text(first, R.id.file_path));
        assertEquals("20 x 10", text(first, R.id.file_length));
        assertEquals(FileUtility.getFileSize(camera_b.getPath()), text(first, R.id.file_size));

        // list_mode switches to a three-column grid. The order stays newest first, so a.png is the
        // second cell.
        shadowOf(activity).clickMenuItem(R.id.list_mode);
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals("a.png", text(row(rv, 1), R.id.file_name));

        // Back from a folder restores the folder adapter and leaves no current directory.
        activity.onBackPressed();
        assertTrue(rv.getAdapter() instanceof DirectoryAdapter);
        assertEquals(null, activity.getCurrentDirectory());
    }

    @Test
    public void scanDropsHiddenFilesSortsNewestFirstGroupsByFolderAndCaches() throws Exception {
        // The .thumbnails folder, the dot-file and the .txt file must all stay out of every list
        // below.
        image(new File(root, "DCIM/.thumbnails"), "t.png", "2x2");
        image(new File(root, "DCIM/Camera"), ".hidden.png", "2x2");
        image(new File(root, "DCIM/Camera"), "notes.txt", "2x2");
        startScanned();
        // file_list is newest first across folders, and directory_data keeps that order within
        // each folder.
        assertEquals(Arrays.asList(camera_b.getPath(), shot.getPath(), camera_a.getPath()), FileList.instance().file_list);
        assertEquals(Arrays.asList("All Photos", "Camera", "Shots"), FileList.instance().directory_names);
        assertEquals(Arrays.asList(camera_b.getPath(), camera_a.getPath()), FileList.instance().directory_data.get("Camera"));

        // Without the storage permission there is no scan: the last one shows, less what is gone.
        shot.delete();
        // new.png is added only to show that, without a scan, it never appears.
        image(new File(root, "DCIM/Camera"), "new.png", "2x2");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageListActivity activity = Robolectric.buildActivity(ImageListActivity.class).setup().get();
        assertEquals(Arrays.asList(camera_b.getPath(), camera_a.getPath()), FileList.instance().file_list);
        // Shots drops out of the folder names once its only file is gone, and All Photos then
        // counts 2.
        assertEquals(Arrays.asList("All Photos", "Camera"), FileList.instance().directory_names);
        assertEquals("2", text(row(activity.image_browser, 0), R.id.directory_image_count));
    }

    @Test
    public void ticksTwoImagesAndViewsThem() throws Exception {
        ImageListActivity activity = startScanned();
        RecyclerView rv = activity.image_browser;
        // Opens a folder directly, without tapping its card. All Photos lists all three images
        // newest first, so rows 0 and 2 are b.jpg and a.png.
        activity.loadSelectedDirectory("All Photos", "3");
        ((CheckBox) row(rv, 0).findViewById(R.id.is_checked)).setChecked(true);
        ((CheckBox) row(rv, 2).findViewById(R.id.is_checked)).setChecked(true);
        // A ticked box turns selection mode on, and selected_files then holds b.jpg followed by
        // a.png.
        assertTrue(activity.getSelectionMode());
        assertEquals(Arrays.asList(camera_b.getPath(), camera_a.getPath()), FileList.instance().selected_files);

        // The view menu item is expected to start the flip viewer on the current selection.
        shadowOf(activity).clickMenuItem(R.id.view);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageFlipViewerActivity.class.getName(), next.getComponent().getClassName());

        ((CheckBox) row(rv, 0).findViewById(R.id.is_checked)).setChecked(false);
        ((CheckBox) row(rv, 2).findViewById(R.id.is_checked)).setChecked(false);
        // Unticking both boxes empties the selection, which turns selection mode off.
        assertTrue(!activity.getSelectionMode());
    }

    @Test
    public void convertingOneImageQueuesItAndStartsTheService() throws Exception {
        ImageListActivity activity = startScanned();
        RecyclerView rv = activity.image_browser;
        // Shots holds only the GIF. Tapping its card opens the format dialog once the delayed
        // click runs.
        activity.loadSelectedDirectory("Shots", "1");
        row(rv, 0).findViewById(R.id.cv).performClick();
        idleFor(60);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1); // PNG

        // The queued entry keeps the input path and the chosen format. Its name is the input's
        // base name with the new extension, and its output path lies under FileUtility.STORAGE.
        Conversion queued = ConversionList.instance().conversion_list.get(0);
        assertEquals(shot.getPath(), queued.INPUT_FILE_PATH);
        assertEquals("PNG", queued.IMAGE_FORMAT);
        assertEquals("c.png", queued.FILE_NAME);
        assertEquals(FileUtility.STORAGE + "/c.png", queued.OUTPUT_FILE_PATH);
        // Queuing also sets the CONVERTING preference, starts ConvertFileService and opens
        // ConverterActivity.
        assertTrue(PreferenceUtility.getBooleanPrefrence(activity, ConvertFileService.CONVERTING, false));
        assertEquals(ConvertFileService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(ConverterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

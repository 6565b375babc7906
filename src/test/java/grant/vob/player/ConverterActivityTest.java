/*
 * Robolectric tests of ConverterActivity, driven through the shared ConversionList queue, the
 * CONVERTING preference, a shadowed list of running services and broadcasts shaped like the
 * service's status messages. setUp empties the queue, because the singleton outlives each test in
 * the same process. Its helpers build saved entries, press the newest dialog's buttons, fake a
 * running conversion and build status broadcasts.
 */
package grant.vob.player;

import static grant.vob.player.ImageListActivityTest.row;
import static grant.vob.player.ImageListActivityTest.text;
import static grant.vob.player.TestSupport.idleFor;
import static grant.vob.player.TestSupport.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;

import com.ramijemli.percentagechartview.PercentageChartView;

import grant.vob.player.cache.ConversionList;
import grant.vob.player.model.Conversion;
import grant.vob.player.service.ConvertFileService;
import grant.vob.player.utility.FileUtility;
import grant.vob.player.utility.PreferenceUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConverterActivityTest {

    Application app;
    /**
     * Output folder of the conversions; test images are written into it.
     */
    File storage = new File(FileUtility.STORAGE);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The singleton queue survives between tests, so entries from an earlier test would
        // otherwise show up in this one.
        ConversionList.instance().conversion_list.clear();
        // As on a device, the Pictures folder lies in the external storage that FileProvider shares.
        ShadowEnvironment.setExternalStorageDirectory(storage.getParentFile().toPath());
    }

    /**
     * Fills only the converted-file fields, with empty duration and size.
     */
    static Conversion converted(File file) {
        Conversion conversion = new Conversion();
        conversion.CONVERTED_FILE_PATH = file.getPath();
        conversion.CONVERTED_FILE_NAME = file.getName();
        conversion.CONVERTED_FILE_DURATION = "";
        conversion.CONVERTED_FILE_SIZE = "";
        return conversion;
    }

    static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Lets work posted by the click run before the test checks its effects.
        idleFor(0);
    }

    /** A conversion in progress: the flag set and the service among the running ones. */
    void converting() {
        // The flag and the listed service are the two conditions the image list checks before
        // starting a new conversion.
        PreferenceUtility.saveBooleanPrefrence(app, ConvertFileService.CONVERTING, true);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, ConvertFileService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    @Test
    public void myFilesListsNewestFirstOpensAndDeletes() throws Exception {
        // Saved oldest first; the missing gone.png is still counted, and the assertions put it
        // after both existing files.
        File older = image(storage, "older.png", "40x30");
        File newer = image(storage, "newer.pdf", "10x10");
        ArrayList<Conversion> saved = new ArrayList<>();
        saved.add(converted(older));
        saved.add(converted(newer));
        saved.add(converted(new File(storage, "gone.png")));
        ConverterActivity.saveConvertedFiles(app, saved);

        ConverterActivity activity = Robolectric.buildActivity(ConverterActivity.class).setup().get();
        assertEquals(app.getString(R.string.my_files), activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.no_media).getVisibility());
        assertEquals(3, activity.rv.getAdapter().getItemCount());
        assertEquals("newer.pdf", text(row(activity.rv, 0), R.id.file_name));
        assertEquals("40x30", text(row(activity.rv, 1), R.id.file_length));

        // A PDF is handed to other apps as an ACTION_VIEW with a content URI and the extension's
        // MIME type, while the PNG below opens in ImageViewerActivity with its path as an extra.
        row(activity.rv, 0).findViewById(R.id.play).performClick();
        idleFor(60);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());

        row(activity.rv, 1).findViewById(R.id.play).performClick();
        idleFor(60);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(older.getPath(), open.getStringExtra("image_file_path"));

        row(activity.rv, 1).findViewById(R.id.delete).performClick();
        idleFor(60);
        // The negative button keeps the file; only the positive one deletes it. Afterwards the
        // saved list holds one entry while the adapter still shows two rows.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(older.exists());
        row(activity.rv, 1).findViewById(R.id.delete).performClick();
        idleFor(60);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(older.exists());
        assertEquals(1, ConverterActivity.getConvertedFiles(app).size());
        assertEquals(2, activity.rv.getAdapter().getItemCount());
    }

    @Test
    public void stopAsksThenClearsTheQueueAndStopsTheService() throws Exception {
        ConversionList.instance().conversion_list.add(new Conversion());
        converting();
        ConverterActivity activity = Robolectric.buildActivity(ConverterActivity.class).setup().get();
        // A non-empty queue together with the converting state makes the converter panel show when
        // the screen starts.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.converter).getVisibility());

        activity.findViewById(R.id.stop_conversion).performClick();
        idleFor(60);
        // Confirming empties the queue, saves the flag as false, stops the service and hides the
        // panel.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ConversionList.instance().conversion_list.isEmpty());
        // Read with true as the default, so the check passes only if false was actually saved.
        assertFalse(PreferenceUtility.getBooleanPrefrence(app, ConvertFileService.CONVERTING, true));
        assertEquals(ConvertFileService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.converter).getVisibility());

        File partial = image(storage, "partial.jpg", "4x4");
        // After a stop, a STATUS_STOPPED broadcast naming a partial output file leads to that file
        // being deleted.
        app.sendBroadcast(status(ConvertFileService.STATUS_STOPPED, partial.getPath(), 0));
        idleFor(0);
        assertFalse(partial.exists());
    }

    /**
     * Builds the status broadcast the service sends; the shown file name is always "b.png",
     * whatever output path is passed.
     */
    static Intent status(String status, String output, int progress) {
        return new Intent(ConvertFileService.CONVERSION_BROADCAST)
                .putExtra(ConvertFileService.BROADCAST_CONVERSION_STATUS, status)
                .putExtra(ConvertFileService.BROADCAST_OUTPUT_FILE_PATH, output)
                .putExtra(ConvertFileService.BROADCAST_FILE_NAME, "b.png")
                .putExtra(ConvertFileService.BROADCAST_PROGRESS, progress);
    }

    @Test
    public void progressShowsOnTheChartAndAQueuedFileCanBeRemoved() throws Exception {
        // Two queued inputs; the batch list keeps the queue order, so child 1 is "/c.png".
        for (String name : new String[]{"/a.png", "/c.png"}) {
            Conversion queued = new Conversion();
            queued.INPUT_FILE_PATH = name;
            ConversionList.instance().conversion_list.add(queued);
        }
        ConverterActivity activity = Robolectric.buildActivity(ConverterActivity.class).setup().get();
        // A CONVERTING status with progress 42 shows the panel, the file name and 42 on the chart.
        app.sendBroadcast(status(ConvertFileService.STATUS_CONVERTING, FileUtility.STORAGE + "/b.png", 42));
        idleFor(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.converter).getVisibility());
        assertEquals("b.png", text(activity.findViewById(R.id.converter), R.id.file_name));
        assertEquals(42f, ((PercentageChartView) activity.findViewById(R.id.chart)).getProgress(), 0f);

        ExpandableListView batch = activity.findViewById(R.id.batch_files);
        // Builds group 0, child 1 straight from the adapter instead of reading a rendered row.
        View child = batch.getExpandableListAdapter().getChildView(0, 1, true, null, batch);
        assertEquals("/c.png", text(child, R.id.lblListItem));
        child.findViewById(R.id.remove_file).performClick();
        idleFor(60);
        // After the confirmation only "/a.png" is left, and the group header count drops to (1).
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, ConversionList.instance().conversion_list.size());
        assertEquals("/a.png", ConversionList.instance().conversion_list.get(0).INPUT_FILE_PATH);
        View header = batch.getExpandableListAdapter().getGroupView(0, true, null, batch);
        assertEquals(app.getString(R.string.batch_files) + " (1)", text(header, R.id.lblListHeader));

        // A SUCCESS status at 100 fills the chart.
        app.sendBroadcast(status(ConvertFileService.STATUS_SUCCESS, FileUtility.STORAGE + "/b.png", 100));
        idleFor(0);
        assertEquals(100f, ((PercentageChartView) activity.findViewById(R.id.chart)).getProgress(), 0f);
    }
}

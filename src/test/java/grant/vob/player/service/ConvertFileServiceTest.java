/*
 * Runs ConvertFileService on conversions put straight into the ConversionList singleton, and
 * follows it through the status broadcasts it sends. setUp registers a receiver that records each
 * status string in arrival order, and the tests wait on that list and on the CONVERTING
 * preference. One test converts a PNG into seven formats and checks the first bytes of each
 * output. The other puts a non-image first in the queue and expects the batch to stop after it,
 * with a failure dialog.
 */
package grant.vob.player.service;

import static grant.vob.player.TestSupport.image;
import static grant.vob.player.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import grant.vob.player.ConverterActivity;
import grant.vob.player.R;
import grant.vob.player.cache.ConversionList;
import grant.vob.player.model.Conversion;
import grant.vob.player.utility.FileUtility;
import grant.vob.player.utility.PreferenceUtility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConvertFileServiceTest {

    Application app;
    /**
     * Filled on the main looper, which waitUntil keeps running while it polls.
     */
    final List<String> statuses = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ConversionList.instance().conversion_list.clear();
        // Every output path is built under FileUtility.STORAGE, so that folder must exist before
        // any conversion.
        new File(FileUtility.STORAGE).mkdirs();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getStringExtra(ConvertFileService.BROADCAST_CONVERSION_STATUS));
            }
        }, new IntentFilter(ConvertFileService.CONVERSION_BROADCAST), Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Builds an entry the way the list screen queues one: the output path is STORAGE, a slash and
     * the given name.
     */
    static Conversion queue(File input, String format, String name) {
        Conversion conversion = new Conversion();
        conversion.INPUT_FILE_PATH = input.getPath();
        conversion.IMAGE_FORMAT = format;
        conversion.FILE_NAME = name;
        conversion.OUTPUT_FILE_PATH = FileUtility.STORAGE + "/" + name;
        ConversionList.instance().conversion_list.add(conversion);
        return conversion;
    }

    void runService() {
        // CONVERTING is set true first, as the list screen does. The success test then waits for
        // the service to clear it when the batch ends.
        PreferenceUtility.saveBooleanPrefrence(app, ConvertFileService.CONVERTING, true);
        // Creates the service and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(ConvertFileService.class).create().startCommand(0, 1);
    }

    @Test
    public void convertsEachQueuedFileIntoPictures() throws Exception {
        File input = image(new File(Environment.getExternalStorageDirectory(), "DCIM"), "in.png", "16x12");
        // Each pair is a format name and the characters its output must begin with. They are
        // compared as ISO-8859-1, so each char matches one byte.
        String[][] formats = {{"JPG", "\u00ff\u00d8"}, {"PNG", "\u0089PNG"}, {"BMP", "BM"}, {"GIF", "GIF8"},
                {"TIFF", "II*"}, {"WEBP", "RIFF"}, {"PDF", "%PDF"}};
        for (String[] format : formats) {
            // Output names are "in." plus the lower-cased format, so JPG gives in.jpg.
            queue(input, format[0], "in." + format[0].toLowerCase());
        }
        runService();
        // Waits for seven successes, one per queued format, and for CONVERTING to turn false.
        waitUntil(() -> statuses.stream().filter(ConvertFileService.STATUS_SUCCESS::equals).count() == 7
                && !PreferenceUtility.getBooleanPrefrence(app, ConvertFileService.CONVERTING, true));

        // The saved results are expected in queue order, so index i matches formats[i].
        ArrayList<Conversion> saved = ConverterActivity.getConvertedFiles(app);
        assertEquals(7, saved.size());
        for (int i = 0; i < formats.length; i++) {
            File output = new File(FileUtility.STORAGE, "in." + formats[i][0].toLowerCase());
            assertEquals(output.getPath(), saved.get(i).CONVERTED_FILE_PATH);
            // Reads the whole file but decodes only as many bytes as the expected prefix is long.
            String head = new String(Files.readAllBytes(output.toPath()), 0, formats[i][1].length(), StandardCharsets.ISO_8859_1);
            assertEquals(formats[i][0], formats[i][1], head);
        }
        assertFalse(statuses.contains(ConvertFileService.STATUS_FAIL));
    }

    @Test
    public void anInputThatIsNoImageFailsWithTheFailureDialogAndStopsTheBatch() throws Exception {
        File input = new File(Environment.getExternalStorageDirectory(), "note.png");
        // A .png name holding plain text, so decoding it as an image must fail.
        Files.write(input.toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
        queue(input, "JPG", "note.jpg");
        queue(image(Environment.getExternalStorageDirectory(), "next.png", "4x4"), "JPG", "next.jpg");
        // ConverterActivity is open so that the failure dialog has a screen to appear on.
        Robolectric.buildActivity(ConverterActivity.class).setup();
        runService();
        // The test expects FINISH to arrive even though the first file fails.
        waitUntil(() -> statuses.contains(ConvertFileService.STATUS_FINISH));

        assertFalse(statuses.contains(ConvertFileService.STATUS_STOPPED));
        // One entry is left: the failing one is taken off, and next.png stays queued without being
        // converted.
        assertEquals(1, ConversionList.instance().conversion_list.size());
        // The failed input leaves neither an output file nor a saved result.
        assertFalse(new File(FileUtility.STORAGE, "note.jpg").exists());
        assertTrue(ConverterActivity.getConvertedFiles(app).isEmpty());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.prompt_conversion_failed),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}

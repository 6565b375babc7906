/*
 * Drives the image flipper screen under Robolectric with three paths placed in the shared FileList
 * selection, checking the "position/count" toolbar title after swipes, a thumbnail tap and
 * deletes. The selection is a process-wide singleton, so the test clears it first and later reads
 * it back to see what each delete removed.
 */
package grant.vob.player;

import static grant.vob.player.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import grant.vob.player.cache.FileList;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageFlipViewerActivityTest {

    /**
     * Sends a down event at x = from and an up event at x = to on the same y. From 500 to 100 is a
     * leftward swipe, which the test expects to step forward.
     */
    static void swipe(ImageFlipViewerActivity activity, float from, float to) {
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 10, 0));
    }

    @Test
    public void movesBetweenTheSelectedImagesAndDeletesTheShownOne() {
        FileList.instance().selected_files.clear();
        FileList.instance().selected_files.addAll(Arrays.asList("/a.png", "/b.png", "/c.png"));
        ImageFlipViewerActivity activity = Robolectric.buildActivity(ImageFlipViewerActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.toolbar_title);
        assertEquals("1/3", title.getText().toString());

        swipe(activity, 500, 100);
        assertEquals("2/3", title.getText().toString());
        // At 2/3, one rightward swipe goes back to 1/3, and a second one wraps around to the last
        // image, 3/3.
        swipe(activity, 100, 500);
        swipe(activity, 100, 500);
        assertEquals("3/3", title.getText().toString());

        RecyclerView thumbnails = activity.findViewById(R.id.image_thumbnails);
        // row lays out the thumbnail list so the holder at position 1 exists, and idleFor lets the
        // delayed click handler run.
        ImageListActivityTest.row(thumbnails, 1).findViewById(R.id.thumbnail_holder).performClick();
        idleFor(60);
        assertEquals("2/3", title.getText().toString());

        // Deleting the third of three leaves the second image shown, now counted as 2/2, and the
        // flipper keeps one child per remaining path.
        shadowOf(activity).clickMenuItem(R.id.delete);
        assertEquals(Arrays.asList("/a.png", "/c.png"), FileList.instance().selected_files);
        assertEquals("2/2", title.getText().toString());
        assertEquals(2, activity.image_flipper.getChildCount());

        // From 2/2, a forward swipe wraps around to 1/2.
        swipe(activity, 500, 100);
        assertEquals("1/2", title.getText().toString());
        shadowOf(activity).clickMenuItem(R.id.delete);
        assertEquals(Arrays.asList("/c.png"), FileList.instance().selected_files);
        assertEquals("1/1", title.getText().toString());
        // Deleting the only remaining path finishes the activity.
        shadowOf(activity).clickMenuItem(R.id.delete);
        assertTrue(activity.isFinishing());
    }
}

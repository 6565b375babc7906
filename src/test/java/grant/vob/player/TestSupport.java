package grant.vob.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test images made by GraphicsMagick, and waiting for the app's background work.
 */
public class TestSupport {

    /** A solid image, e.g. image(dir, "a.png", "40x30"). */
    public static File image(File dir, String name, String size) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Process gm = new ProcessBuilder("gm", "convert", "-size", size, "xc:red", file.getPath()).inheritIO().start();
        if (gm.waitFor() != 0) throw new IllegalStateException("gm failed for " + file);
        return file;
    }

    /** Runs the main looper until done holds, for up to 30 s. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Runs what the app posts with a delay, such as its 50 ms click feedback. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

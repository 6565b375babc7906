/*
 * Opens one image file, whose path and display name arrive as intent extras, in a full-screen view
 * with a toolbar. Paths ending in ".tiff" are decoded through ImageConverterUtility.LoadImage, and
 * all others load through Glide. A Revenue object is built with the ad layouts and follows each
 * lifecycle callback. The toolbar menu offers share and an about dialog built from the file's
 * image info.
 */
package grant.vob.player;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;

import com.bumptech.glide.Glide;

import grant.vob.player.revenue.Revenue;
import grant.vob.player.utility.DialogUtility;
import grant.vob.player.utility.ImageConverterUtility;
import grant.vob.player.utility.ImageUtility;
import grant.vob.player.utility.MenuOptionsUtility;

import java.io.File;

public class ImageViewerActivity extends AppCompatActivity {
    String IMAGE_FILE_PATH = "";
    String IMAGE_FILE_NAME = "";
    Revenue revenue = null;
    MediaController mc = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_viewer);
        // Both extras must be present. A missing bundle or key makes toString throw here.
        IMAGE_FILE_PATH = getIntent().getExtras().getCharSequence("image_file_path").toString();
        IMAGE_FILE_NAME = getIntent().getExtras().getCharSequence("image_file_name").toString();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(IMAGE_FILE_NAME);
        ImageView imageView = (ImageView) findViewById(R.id.image);

        // The check is exact and case-sensitive, so a path ending in ".tif" or ".TIFF" goes to
        // Glide instead.
        if (IMAGE_FILE_PATH.endsWith(".tiff")) {
            ImageConverterUtility.LoadImage load_image = new ImageConverterUtility.LoadImage(ImageViewerActivity.this, imageView, null, IMAGE_FILE_PATH);
            load_image.execute();
        } else
            Glide.with(this).load(Uri.fromFile(new File(IMAGE_FILE_PATH))).into(imageView);

        // Revenue is set up in this order: construct with the ad layout, initialize the SDK with
        // false, give it the ad space, then initialize. After this every lifecycle method below
        // has a non-null revenue to forward to.
        revenue = new Revenue(this, (LinearLayout)findViewById(R.id.ad_layout));
        revenue.initializeAdmobSDK(false);
        revenue.setAdSpace((LinearLayout) findViewById(R.id.ad_space));
        revenue.initialize();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (revenue != null)
            revenue.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (revenue != null) {
            revenue.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (revenue != null) {
            revenue.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (revenue != null)
            revenue.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (revenue != null)
            revenue.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_viewer_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // finish only marks the activity to close, so the interstitial request on the next
            // line still runs from this activity.
            finish();

            if (revenue != null)
                revenue.onShowInterstitial();

            return true;
        }

        if (id == R.id.share) {
            MenuOptionsUtility.shareFile(this, IMAGE_FILE_PATH);
            return true;
        }

        if (id == R.id.about) {
            // The dialog shows the HTML text that ImageUtility builds from the stored path and
            // name.
            DialogUtility.showHtmlTextDialog(this, ImageUtility.getImageInfo(IMAGE_FILE_PATH, IMAGE_FILE_NAME));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

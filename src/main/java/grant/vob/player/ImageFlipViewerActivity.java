/*
 * Shows the image paths held in FileList.instance().selected_files as full-screen, zoomable pages
 * in a ViewFlipper, with a horizontal thumbnail strip below. Each path gets one page, and page
 * index i always matches list index i. Glide loads a page's image only when that page becomes
 * current. A horizontal swipe moves through the pages, caught either by a fling detector fed from
 * each page's touch listener or by the activity's own down/up tracking. Both routes go through
 * nextView or previousView, which update the "n/N" title, the thumbnail indicator and the image.
 * Delete removes the page and its path at the same index.
 */
package grant.vob.player;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.bumptech.glide.Glide;

import grant.vob.player.adapter.ImageThumbnailsAdapter;
import grant.vob.player.cache.FileList;
import grant.vob.player.revenue.Revenue;

import java.io.File;

public class ImageFlipViewerActivity extends AppCompatActivity {
    Revenue revenue = null;
    ViewFlipper image_flipper;
    TextView title = null;
    /**
     * X position recorded on ACTION_DOWN in onTouchEvent and compared with the X on ACTION_UP to
     * pick the swipe direction.
     */
    private float initial_x;
    RecyclerView image_thumbnails = null;
    ImageThumbnailsAdapter adapter = null;
    /**
     * Minimum horizontal travel in pixels, either way, before onFling treats a fling as a page
     * change.
     */
    private final int MIN_X_SWIPE_DISTANCE = 180;

    GestureDetectorCompat gesture_detector = null;
    /**
     * Only onFling acts. Every callback returns false, so no event is reported as consumed.
     */
    GestureDetector.OnGestureListener gesture_listener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Positive means the finger moved left. For example, down at x=500 and up at x=250
            // gives 250, which is over 180, so the next page is shown. Down at 100 and up at 200
            // gives -100, which is too short and is ignored.
            int x_distance = (int) (e1.getX() - e2.getX());

            if (Math.abs(x_distance) > MIN_X_SWIPE_DISTANCE) {
                if (x_distance > 0) {
                    // With one page, showNext or showPrevious would stay on the same page, so the
                    // title and image refresh is skipped.
                    if (image_flipper.getChildCount() == 1)
                        return false;

                    nextView();
                } else {
                    if (image_flipper.getChildCount() == 1)
                        return false;

                    previousView();
                }

                return false;
            }

            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_flip_viewer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // The flipper starts on its first child, so the counter starts at 1.
        title.setText("1/" + FileList.instance().selected_files.size());


        image_flipper = (ViewFlipper) findViewById(R.id.image_flipper);

        // Pages are added in list order, which keeps each flipper child index equal to its path's
        // index in selected_files.
        for (int i = 0; i < FileList.instance().selected_files.size(); i++) {
            LinearLayout ll = new LinearLayout(this);
            View item_zoomable_image = View.inflate(this, R.layout.item_zoomable_image, ll);
            activateGestureView(item_zoomable_image);

            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            image_flipper.addView(ll, params);
        }

        // Only the first page is filled here. The others stay empty until navigation loads them.
        // get(0) needs at least one selected path.
        ImageView imageView = (ImageView) image_flipper.getCurrentView().findViewById(R.id.image);
        Glide.with(this).load(Uri.fromFile(new File(FileList.instance().selected_files.get(0)))).into(imageView);

        image_thumbnails = (RecyclerView) findViewById(R.id.image_thumbnails);
        image_thumbnails.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        image_thumbnails.setHasFixedSize(true);
        adapter = new ImageThumbnailsAdapter(this, FileList.instance().selected_files);
        image_thumbnails.setAdapter(adapter);

        // Created after the pages exist. The page touch listeners read this field only when a
        // touch arrives, so it is set before they use it.
        gesture_detector = new GestureDetectorCompat(this, gesture_listener);
    }

    /**
     * Sets the zoom, pan, fling and double-tap options on one page's GestureFrameLayout
     * controller. It also forwards that page's touches to gesture_detector so flings can change
     * pages.
     */
    private void activateGestureView(View item_zoomable_image) {
        ((GestureFrameLayout) item_zoomable_image.findViewById(R.id.gestureView)).getController().getSettings()
                .setMaxZoom(6f)
                .setFlingEnabled(true)
                .setDoubleTapZoom(-1f)
                .setPanEnabled(true)
                .setZoomEnabled(true)
                .setDoubleTapEnabled(true)
                .setOverscrollDistance(0f, 0f)
                .setOverzoomFactor(5f);

        item_zoomable_image.findViewById(R.id.gestureView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gesture_detector.onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the GestureFrameLayout still
                // handles its own zoom and pan.
                return false;
            }
        });
    }

    /**
     * Jumps straight to selectedPosition. It picks the slide direction from where the flipper is
     * now, then loads that page's image and refreshes the title and indicator.
     */
    public void updateViews(int selectedPosition) {
        if (adapter != null) {
            adapter.setIndicatorIndex(selectedPosition);
            adapter.notifyDataSetChanged();
        }

        // Moving back, for example from index 3 to 1, slides the new page in from the left. Moving
        // forward or staying put slides it in from the right.
        if (image_flipper.indexOfChild(image_flipper.getCurrentView()) > selectedPosition) {
            image_flipper.setInAnimation(ImageFlipViewerActivity.this, R.anim.in_from_left);
            image_flipper.setOutAnimation(ImageFlipViewerActivity.this, R.anim.out_from_right);
        } else {
            image_flipper.setInAnimation(ImageFlipViewerActivity.this, R.anim.in_from_right);
            image_flipper.setOutAnimation(ImageFlipViewerActivity.this, R.anim.out_from_left);
        }

        image_flipper.setDisplayedChild(selectedPosition);
        // The index is read back from the flipper instead of reusing selectedPosition. ViewFlipper
        // wraps an out-of-range value to the last or first child, and the title and file lookup
        // must match the page actually shown.
        int currentIndex = image_flipper.indexOfChild(image_flipper.getCurrentView());
        title.setText((currentIndex + 1) + "/" + FileList.instance().selected_files.size());

        ImageView imageView = (ImageView) image_flipper.getCurrentView().findViewById(R.id.image);
        Glide.with(this).load(Uri.fromFile(new File(FileList.instance().selected_files.get(currentIndex)))).into(imageView);
    }

    /**
     * Moves the thumbnail indicator to selectedPosition, redraws the strip and scrolls it so that
     * thumbnail is visible. Both steps are skipped if their view or adapter is null.
     */
    public void updateAdapter(int selectedPosition) {
        if (adapter != null) {
            adapter.setIndicatorIndex(selectedPosition);
            adapter.notifyDataSetChanged();
        }

        if (image_thumbnails != null) {
            image_thumbnails.scrollToPosition(selectedPosition);
        }
    }

    /**
     * ViewFlipper.showNext wraps from the last page to the first. With 4 pages on index 3, the
     * result is index 0 and the title "1/4".
     */
    private void nextView() {
        image_flipper.setInAnimation(this, R.anim.in_from_right);
        image_flipper.setOutAnimation(this, R.anim.out_from_left);
        image_flipper.showNext();
        int currentIndex = image_flipper.indexOfChild(image_flipper.getCurrentView());
        title.setText((currentIndex + 1) + "/" + FileList.instance().selected_files.size());
        updateAdapter(currentIndex);

        ImageView imageView = (ImageView) image_flipper.getCurrentView().findViewById(R.id.image);
        Glide.with(this).load(Uri.fromFile(new File(FileList.instance().selected_files.get(currentIndex)))).into(imageView);
    }

    /**
     * The mirror of nextView. showPrevious wraps from the first page to the last, so index 0 of 4
     * becomes index 3.
     */
    private void previousView() {
        image_flipper.setInAnimation(this, R.anim.in_from_left);
        image_flipper.setOutAnimation(this, R.anim.out_from_right);
        image_flipper.showPrevious();
        int currentIndex = image_flipper.indexOfChild(image_flipper.getCurrentView());
        title.setText((currentIndex + 1) + "/" + FileList.instance().selected_files.size());
        updateAdapter(currentIndex);

        ImageView imageView = (ImageView) image_flipper.getCurrentView().findViewById(R.id.image);
        Glide.with(this).load(Uri.fromFile(new File(FileList.instance().selected_files.get(currentIndex)))).into(imageView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchevent) {
        // Unlike onFling there is no distance threshold. Any nonzero difference, even one pixel,
        // changes the page, and an equal X does nothing.
        switch (touchevent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initial_x = touchevent.getX();
                break;

            case MotionEvent.ACTION_UP:
                float current_x = touchevent.getX();

                /** if right to left swipe on screen */
                if (initial_x > current_x) {
                    if (image_flipper.getChildCount() == 1)
                        return false;

                    nextView();
                } else if (initial_x < current_x) {
                    if (image_flipper.getChildCount() == 1)
                        return false;

                    previousView();
                }
                break;

            default:
                break;
        }
        return false;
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.image_flip_viewer_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();

            if (revenue != null)
                revenue.onShowInterstitial();

            return true;
        }

        if (id == R.id.delete) {
            // The page and its path are removed at the same index so the two stay aligned for
            // later index lookups.
            int current_position = image_flipper.indexOfChild(image_flipper.getCurrentView());
            image_flipper.removeViewAt(current_position);
            FileList.instance().selected_files.remove(current_position);

            // Removing the only page leaves nothing to show, so the activity closes.
            if (image_flipper.getChildCount() == 0) {
                finish();
                return false;
            }

            // After a removal, ViewFlipper shows the page that moved into the same index, or the
            // new last page if the last one was removed. For example, deleting index 2 of 3 shows
            // index 1 with title "2/2", and deleting index 0 of 3 stays on index 0 with title
            // "1/2".
            current_position = image_flipper.indexOfChild(image_flipper.getCurrentView());
            title.setText((current_position + 1) + "/" + FileList.instance().selected_files.size());
            updateAdapter(current_position);

            // The page now shown may never have been loaded, so its image is fetched again.
            ImageView imageView = (ImageView) image_flipper.getCurrentView().findViewById(R.id.image);
            Glide.with(this).load(Uri.fromFile(new File(FileList.instance().selected_files.get(current_position)))).into(imageView);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

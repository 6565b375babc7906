/*
 * Image browser that first fills the shared FileList singleton from the cached scan and shows it
 * at once, then scans storage only once write permission is granted. One RecyclerView switches
 * between the folder grid and one folder's files, and current_directory tells which of the two is
 * showing. Ticked paths live in FileList's selected_files, so other screens share the selection,
 * and onResume redraws it. Converting adds Conversion entries to the ConversionList singleton and
 * starts ConvertFileService unless the CONVERTING flag and a running service both show one is
 * active; it then opens ConverterActivity.
 */
package grant.vob.player;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import grant.vob.player.adapter.DirectoryAdapter;
import grant.vob.player.adapter.FolderBrowserAdapter;
import grant.vob.player.cache.ConversionList;
import grant.vob.player.cache.FileList;
import grant.vob.player.model.Conversion;
import grant.vob.player.service.ConvertFileService;
import grant.vob.player.utility.FileUtility;
import grant.vob.player.utility.PreferenceUtility;
import grant.vob.player.utility.ServiceUtility;
import grant.vob.player.utility.SortUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Launcher: the image folders as a grid, then the files of one folder as a list or grid. Ticking
 * files enters selection mode, where they can be viewed or converted together.
 */
public class ImageListActivity extends AppCompatActivity {

    /**
     * Extensions the scan keeps; the match is case-sensitive.
     */
    public static final String[] IMAGE_SUFFIX = {"jpg", "jpeg", "png", "bmp", "gif", "webp", "tiff"};

    /**
     * One view serves both screens; each switch replaces its layout manager and its adapter.
     */
    RecyclerView image_browser = null;
    /**
     * These two views are handed to FileUtility.scanStorage together with the browser.
     */
    ProgressBar loading = null;
    TextView no_media = null;
    /**
     * Kept across folder changes and toggled from the menu; scanStorage also receives the value
     * current at the time of the call.
     */
    FolderBrowserAdapter.ListType list_mode = FolderBrowserAdapter.ListType.LIST;
    /**
     * Null while the folder grid shows.
     */
    String current_directory = null;
    /**
     * The count text shown in the title, kept so a list-mode toggle can rebuild the same folder
     * and title.
     */
    String current_directory_count = null;
    /**
     * Set only by updateListMode, from whether selected_files holds any path; onCreateOptionsMenu
     * reads it.
     */
    boolean selection_mode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        image_browser = (RecyclerView) findViewById(R.id.image_browser);
        loading = (ProgressBar) findViewById(R.id.loading);
        no_media = (TextView) findViewById(R.id.no_media);

        // The last scan shows at once, grouped as ScanStorage groups it.
        ArrayList<String> files = FileUtility.getCachedFiles(this);
        // FileList is filled before loadDirectories runs, because the DirectoryAdapter is built
        // from these same fields.
        FileList.instance().file_list = files;
        FileList.instance().directory_data = SortUtility.categorizeFiles(files);
        FileList.instance().directory_names = new ArrayList<>();
        // Added first so it heads the grid; loadSelectedDirectory matches this name, ignoring
        // case, to show the whole file list.
        FileList.instance().directory_names.add("All Photos");
        FileList.instance().directory_names.addAll(SortUtility.getDirectoryNames(FileList.instance().directory_data));
        // The container shows only when the cache holds at least one file; an empty cache gives 0
        // and hides it.
        renderDirectoryDisplayContainer(files.size() > 0 ? View.VISIBLE : View.GONE);
        loadDirectories();

        // Without the permission, the request uses code 1, and onRequestPermissionsResult starts
        // the scan only if it is granted; until then the cached list stays.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            scanStorage();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is asked for, so only the first result matters; an empty result
        // array, as on a cancelled request, starts no scan.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            scanStorage();
        }
    }

    private void scanStorage() {
        FileUtility.scanStorage(this, image_browser, loading, no_media, IMAGE_SUFFIX, list_mode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flip viewer may have taken files out of the selection.
        if (image_browser.getAdapter() != null) {
            // Rebinds the rows so that their ticks match selected_files again.
            image_browser.getAdapter().notifyDataSetChanged();
        }
        // Recomputes selection mode after returning, so View and Convert hide when nothing is
        // ticked any more.
        updateListMode();
    }

    public void renderDirectoryDisplayContainer(int visibility) {
        findViewById(R.id.directory_display_container).setVisibility(visibility);
    }

    /**
     * The folder grid, "All Photos" first.
     */
    private void loadDirectories() {
        // Null marks the folder grid; onBackPressed and the list-mode toggle both test for it.
        current_directory = null;
        getSupportActionBar().setTitle(getString(R.string.app_name));
        // Folders always take two columns, whatever list_mode is.
        image_browser.setLayoutManager(new GridLayoutManager(this, 2));
        image_browser.setAdapter(new DirectoryAdapter(this, FileList.instance().file_list,
                FileList.instance().directory_data, FileList.instance().directory_names));
    }

    /**
     * The files of one folder, one a row in LIST mode and three a row in GRID mode.
     */
    public void loadSelectedDirectory(String directory_name, String directory_image_count) {
        current_directory = directory_name;
        current_directory_count = directory_image_count;
        getSupportActionBar().setTitle(directory_name + " (" + directory_image_count + ")");

        ArrayList<String> files;
        // "All Photos" gives the full file_list; any other name gives its group from
        // directory_data, the map built by SortUtility.categorizeFiles.
        if (directory_name.equalsIgnoreCase("All Photos")) {
            files = FileList.instance().file_list;
        } else {
            files = FileList.instance().directory_data.get(directory_name);
        }
        image_browser.setLayoutManager(new GridLayoutManager(this, list_mode == FolderBrowserAdapter.ListType.LIST ? 1 : 3));
        // A new adapter is built on each call, so a changed list_mode takes effect on the next
        // load.
        image_browser.setAdapter(new FolderBrowserAdapter(this, files, list_mode));
    }

    public String getCurrentDirectory() {
        return current_directory;
    }

    /**
     * Returns the live list held by FileList, not a copy, so addFile and removeFile change it for
     * every screen that reads it.
     */
    public ArrayList<String> getSelectedFiles() {
        return FileList.instance().selected_files;
    }

    public void addFile(String path) {
        // The contains check keeps each path at most once, and the list keeps the order in which
        // files were ticked.
        if (!getSelectedFiles().contains(path)) {
            getSelectedFiles().add(path);
        }
    }

    public void removeFile(String path) {
        // ArrayList.remove on a path that is not in the list leaves it unchanged.
        getSelectedFiles().remove(path);
    }

    /**
     * Selection mode lasts while any file is ticked; the menu then offers View and Convert.
     */
    public void updateListMode() {
        selection_mode = getSelectedFiles().size() > 0;
        // Rebuilds the menu through onCreateOptionsMenu, which reads the selection_mode just set.
        supportInvalidateOptionsMenu();
    }

    public boolean getSelectionMode() {
        return selection_mode;
    }

    /**
     * Converts one file: asks for the output format.
     */
    public void selectImageSetting(String path) {
        // A single file is wrapped in a list, so it takes the same dialog and queue path as a
        // batch.
        ArrayList<String> files = new ArrayList<>();
        files.add(path);
        selectFormat(files);
    }

    private void selectFormat(final ArrayList<String> files) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.select_format))
                .setItems(R.array.image_formats, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same string array supplies both the items shown and this lookup, so
                        // position which maps to the label the user tapped; the second item gives
                        // the second string.
                        convertFiles(files, getResources().getStringArray(R.array.image_formats)[which]);
                    }
                })
                .show();
    }

    /**
     * Queues one conversion a file into the Pictures folder, e.g. "/a/b.png" to JPG gives
     * STORAGE + "/b.jpg", and starts the service unless a running one will take them next.
     */
    private void convertFiles(ArrayList<String> files, String format) {
        // Creates the output folder before any output path is built; an existing folder is left as
        // it is.
        new File(FileUtility.STORAGE).mkdirs();
        for (String path : files) {
            String name = new File(path).getName();
            if (name.contains(".")) {
                // Only the last extension is cut: "a.tar.gz" gives "a.tar", and a name with no dot
                // is kept whole.
                name = name.substring(0, name.lastIndexOf("."));
            }
            Conversion conversion = new Conversion();
            conversion.INPUT_FILE_PATH = path;
            conversion.IMAGE_FORMAT = format;
            // Locale.US keeps the lowercase extension independent of the device language, so "JPG"
            // gives ".jpg".
            conversion.FILE_NAME = FileUtility.getFileName(name, "." + format.toLowerCase(Locale.US));
            conversion.OUTPUT_FILE_PATH = FileUtility.STORAGE + "/" + conversion.FILE_NAME;
            // Appended after any conversions still waiting in the shared queue.
            ConversionList.instance().conversion_list.add(conversion);
        }

        // The service starts unless the flag and a running service both show a conversion in
        // progress; a flag left true with no running service still starts one. The flag is saved
        // before the start.
        if (!(PreferenceUtility.getBooleanPrefrence(this, ConvertFileService.CONVERTING, false)
                && ServiceUtility.isServiceRunning(this, ConvertFileService.class))) {
            PreferenceUtility.saveBooleanPrefrence(this, ConvertFileService.CONVERTING, true);
            ServiceUtility.startForegroundService(this, ConvertFileService.class);
        }
        // ConverterActivity opens in every case, whether or not a service was started.
        startActivity(new Intent(this, ConverterActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_list_menu, menu);
        // The title names the mode the toggle switches to, so LIST mode shows "grid".
        menu.findItem(R.id.list_mode).setTitle(list_mode == FolderBrowserAdapter.ListType.LIST ? R.string.grid : R.string.list);
        menu.findItem(R.id.view).setVisible(selection_mode);
        menu.findItem(R.id.convert).setVisible(selection_mode);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.my_files) {
            startActivity(new Intent(this, ConverterActivity.class));
            return true;
        }

        // Flips between the two modes and reloads the current folder only when one is showing,
        // since the folder grid ignores list_mode; the menu is rebuilt to update the title.
        if (id == R.id.list_mode) {
            if (list_mode == FolderBrowserAdapter.ListType.LIST) {
                list_mode = FolderBrowserAdapter.ListType.GRID;
            } else {
                list_mode = FolderBrowserAdapter.ListType.LIST;
            }
            if (current_directory != null) {
                loadSelectedDirectory(current_directory, current_directory_count);
            }
            supportInvalidateOptionsMenu();
            return true;
        }

        if (id == R.id.view) {
            // Started with no extras; the viewer's files come from the selection shared through
            // FileList.
            startActivity(new Intent(this, ImageFlipViewerActivity.class));
            return true;
        }

        if (id == R.id.convert) {
            // A copy, so ticking or unticking files while the dialog is open does not change the
            // batch.
            selectFormat(new ArrayList<>(getSelectedFiles()));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back from a folder returns to the folder grid; back from the grid leaves the screen.
        if (current_directory != null) {
            loadDirectories();
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Finds image files on device storage and turns them into the lists that the browser screens show.
 * scanStorage starts ScanStorage, which walks external storage and the first removable-storage
 * path off the UI thread. Back on the UI thread it filters, date-sorts and groups the paths by
 * directory, publishes them in the FileList singleton, caches them in preferences and refreshes
 * the RecyclerView adapter. cacheFiles and getCachedFiles store and restore that path list as a
 * count plus a JSON dictionary. The other methods format sizes, delete files, pick unused names
 * under STORAGE and wrap paths as FileItem entries in the MasterFileItemList singleton.
 */
package grant.vob.player.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.quavevik.JSON;

import grant.vob.player.ImageListActivity;
import grant.vob.player.adapter.DirectoryAdapter;
import grant.vob.player.adapter.FolderBrowserAdapter;
import grant.vob.player.cache.FileList;
import grant.vob.player.cache.MasterFileItemList;
import grant.vob.player.model.FileItem;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;

public class FileUtility {

    /**
     * Absolute path of the public Pictures directory, read once when the class loads; getFileName
     * checks for name clashes inside it.
     */
    public static final String STORAGE = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    /**
     * Preference keys for the JSON dictionary of cached paths and for its entry count, which
     * cacheFiles writes together.
     */
    protected static final String CACHE_FILES = "CACHE_FILES";
    protected static final String CACHE_NUMBER_OF_FILES = "CACHE_NUMBER_OF_FILES";

    /**
     * Must be called on the UI thread, as AsyncTask.execute requires. A new task is created for
     * each scan because an AsyncTask instance runs only once.
     */
    public static void scanStorage(ImageListActivity context, RecyclerView recycle_view, ProgressBar loading, TextView no_media, String[] suffix, FolderBrowserAdapter.ListType list_mode) {
        ScanStorage scanner = new ScanStorage(context,recycle_view,loading,no_media,suffix,list_mode);
        scanner.execute();
    }

    public static class ScanStorage extends AsyncTask<String,Integer,String>{

        ImageListActivity context = null;
        RecyclerView image_browser = null;
        ProgressBar loading = null;
        TextView no_media = null;
        String[] suffix = null;
        /**
         * Collects absolute paths from both storage roots during doInBackground. It starts empty
         * because each task instance executes only once.
         */
        ArrayList<String> files = new ArrayList<>();
        FolderBrowserAdapter.ListType list_mode = null;

        public ScanStorage(ImageListActivity context, RecyclerView image_browser,ProgressBar loading, TextView no_media, String[] suffix, FolderBrowserAdapter.ListType list_mode){
            this.context = context;
            this.image_browser = image_browser;
            this.loading = loading;
            this.no_media = no_media;
            this.suffix = suffix;
            this.list_mode = list_mode;
        }

        @Override
        protected String doInBackground(String... strings) {
            File internal_root = Environment.getExternalStorageDirectory();
            if (internal_root != null && internal_root.isDirectory()) {
                // Commons IO matches the suffixes as extensions without a dot and recurses into
                // subdirectories; a null suffix array matches every file.
                Iterator<File> file_it = FileUtils.iterateFiles(Environment.getExternalStorageDirectory(), suffix, true);
                while (file_it.hasNext()) {
                    files.add(file_it.next().getAbsolutePath());
                }
            }

            // Only the first reported removable path is scanned. When no path is reported, the
            // second walk is skipped.
            ArrayList<String> extension_paths = SdCardUtility.getSdCardPaths(context);
            String extension_root = null;
            if(extension_paths.size()>0){
                extension_root = extension_paths.get(0);
            }

            if (extension_root != null && new File(extension_root).isDirectory()) {
                Iterator<File> file_it = FileUtils.iterateFiles(new File(extension_root), suffix, true);
                while (file_it.hasNext()) {
                    files.add(file_it.next().getAbsolutePath());
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
            no_media.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            loading.setVisibility(View.GONE);
            // Filtering comes first, then the date sort, then grouping, so every directory group
            // keeps the date order of the whole list.
            files = SortUtility.filterFiles(files);
            files = SortUtility.sortFilesByDate(files);
            HashMap<String,ArrayList<String>> file_groups = SortUtility.categorizeFiles(files);
            ArrayList<String> directory_names = new ArrayList<>();
            // "All Photos" is always the first directory name. getCurrentDirectory is compared
            // with it below to choose the whole list instead of one group.
            directory_names.add("All Photos");
            directory_names.addAll(SortUtility.getDirectoryNames(file_groups));
            // The singleton fields are set before the adapters are touched, so the branch below
            // reads this scan's data.
            FileList.instance().directory_data = file_groups;
            FileList.instance().directory_names = directory_names;
            FileList.instance().file_list = files;
            // Runs on the UI thread and overwrites the previous cache, even when the scan found
            // nothing.
            FileUtility.cacheFiles(context,files);
            if(files.size()>0){
                no_media.setVisibility(View.GONE);
                context.renderDirectoryDisplayContainer(View.VISIBLE);
            }else{
                no_media.setVisibility(View.VISIBLE);
                context.renderDirectoryDisplayContainer(View.GONE);
            }

            // A FolderBrowserAdapter means one directory is open, so only its file list is
            // replaced. Otherwise the two-column directory grid receives the new list, groups and
            // names.
            if(image_browser.getAdapter() instanceof FolderBrowserAdapter){
                String directory_name = context.getCurrentDirectory();
                ArrayList<String> files;
                if(directory_name.equalsIgnoreCase("All Photos")){
                    files = FileList.instance().file_list;
                }else{
                    // HashMap.get returns null when no group carries the current directory name.
                    files = FileList.instance().directory_data.get(directory_name);
                }

                if(image_browser.getAdapter()!=null){
                    FolderBrowserAdapter adapter = (FolderBrowserAdapter)image_browser.getAdapter();
                    adapter.setFiles(files);
                    adapter.notifyDataSetChanged();
                }else{
                    image_browser.setAdapter(new FolderBrowserAdapter(context,files,list_mode));
                }
            }else{
                image_browser.setLayoutManager(new GridLayoutManager(context, 2));
                image_browser.setHasFixedSize(true);
                if(image_browser.getAdapter()!=null){
                    DirectoryAdapter adapter = (DirectoryAdapter)image_browser.getAdapter();
                    adapter.setFiles(files,file_groups,directory_names);
                    adapter.notifyDataSetChanged();
                }else{
                    image_browser.setAdapter(new DirectoryAdapter(context,files,file_groups,directory_names));
                }
            }
        }
    }

    /**
     * Rebuilds the list that cacheFiles saved by reading keys "0" up to the saved count minus one,
     * in order. Paths whose file no longer exists are dropped, and with no saved string the result
     * is an empty list.
     */
    public static ArrayList<String> getCachedFiles(Context context){
        ArrayList<String> file_list = new ArrayList<>();
        String temp_data = PreferenceUtility.getStringPrefrence(context,CACHE_FILES,null);
        int total_files = PreferenceUtility.getIntegerPrefrence(context,CACHE_NUMBER_OF_FILES,0);
        if(temp_data!=null){
            JSON data = new JSON(temp_data);
            for(int i = 0;i<total_files;i++){
                String path = data.key(String.valueOf(i)).stringValue();
                if(new File(path).exists()){
                    file_list.add(path);
                }
            }
        }
        return file_list;
    }

    /**
     * Stores the paths as a dictionary keyed by their indices. Two paths a and b become the array
     * "0", a, "1", b, which JSON.dic takes as alternating keys and values.
     */
    private static void cacheFiles(Context context,ArrayList<String> files){
        PreferenceUtility.saveIntegerPrefrence(context,CACHE_NUMBER_OF_FILES,files.size());
        ArrayList<String> temp_data = new ArrayList<>();
        for(int i = 0;i<files.size();i++){
            temp_data.add(String.valueOf(i));
            temp_data.add(files.get(i));
        }
        JSON data = JSON.create(JSON.dic(temp_data.toArray(new String[temp_data.size()])));
        PreferenceUtility.saveStringPrefrence(context,CACHE_FILES,data.toString());
    }

    /**
     * totalMem is divided by 1024 as a long, then by 1024.0, and the fraction is dropped:
     * 3,221,225,472 bytes gives 3072.
     */
    public static long getRamSizeInMB(Context context) {
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        return (long) ((memInfo.totalMem / 1024 / 1024.0));
    }

    /**
     * Bytes are shown in KB below 1024 KB and in MB at or above it, with at most two decimals. For
     * example, 512,000 bytes gives 500KB, and 1,572,864 bytes is 1536 KB, which gives 1.5MB.
     */
    public static String getMemorySize(long bytes) {
        String result = null;
        int kilo = 1024;
        DecimalFormat format = new DecimalFormat();
        format.setMaximumFractionDigits(2);
        double value = bytes / (double) kilo;
        if (value >= 1024) {
            result = format.format(value / 1024) + "MB";
        } else {
            result = format.format(value) + "KB";
        }
        return result;
    }

    /**
     * Commons IO rounds down to whole units, so 1,572,864 bytes shows as "1 MB".
     */
    public static String getFileSize(String path){
        return FileUtils.byteCountToDisplaySize(new File(path).length());
    }

    public static String getFileSize(long i){
        return FileUtils.byteCountToDisplaySize(i);
    }

    /**
     * Returns false when the file is missing, when it cannot be deleted, or when the check throws.
     */
    public static boolean deleteFile(String path){
        try{
            if(new File(path).exists()){
                return new File(path).delete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The extension must carry its own dot. With name "photo" and ".jpg", if photo.jpg exists the
     * loop tries photo(1).jpg, then photo(2).jpg and so on, and returns the first unused name.
     */
    public static String getFileName(String name,String extension){
        String result = name;
        int i = 1;
        while(new File(STORAGE+"/"+result+extension).exists()){
            result = name +"("+i+")";
            i++;
        }
        return result+extension;
    }

    /**
     * Clears and refills the shared MasterFileItemList, so a list returned by an earlier call is
     * the same object and changes too. Each item's ID_ is its index in files.
     */
    public static ArrayList<FileItem> getFileItems(ArrayList<String> files,boolean choice){
        MasterFileItemList.instance().files.clear();
        for(int i = 0;i<files.size();i++){
            FileItem item = new FileItem();
            item.ID_ = i;
            item.INPUT_FILE_PATH = files.get(i);
            item.CHOICE = choice;
            MasterFileItemList.instance().files.add(item);
        }
        return MasterFileItemList.instance().files;
    }

}

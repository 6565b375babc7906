/*
 * Lists image files in a list or grid layout, chosen by ListType at construction, followed by one
 * invisible trailing card. Each row shows the name, folder, size, thumbnail and pixel dimensions,
 * plus a checkbox that mirrors the activity's selected-file list. Checking or unchecking adds or
 * removes the path through the activity and then calls updateListMode. Tapping a card hides it for
 * 50 ms and, outside selection mode, hands the path to the activity. Selection state lives in the
 * activity, and isSelected reads it again on each bind.
 */
package grant.vob.player.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import grant.vob.player.ImageListActivity;
import grant.vob.player.R;
import grant.vob.player.utility.FileUtility;

import java.io.File;
import java.util.ArrayList;

public class FolderBrowserAdapter extends RecyclerView.Adapter<FolderBrowserAdapter.ViewHolder> {

    ImageListActivity context = null;
    ArrayList<String> files = null;
    /**
     * No setter here changes it, and holders already inflated keep the layout chosen when they
     * were created.
     */
    ListType list_mode = null;

    RecyclerView rv;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        CardView cv = null;
        ImageView file_image = null;
        TextView file_name = null;
        TextView file_path  = null;
        TextView file_size  = null;
        TextView file_length  = null;
        CheckBox is_checked = null;

        ViewHolder(View v) {
            super(v);

            cv = (CardView) v.findViewById(R.id.cv);
            file_image = (ImageView) v.findViewById(R.id.file_image);
            file_name = (TextView) v.findViewById(R.id.file_name);
            file_size = (TextView) v.findViewById(R.id.file_size);
            file_length = (TextView) v.findViewById(R.id.file_length);
            file_path = (TextView) v.findViewById(R.id.file_path);
            is_checked = (CheckBox) v.findViewById(R.id.is_checked);

        }
    }


    public FolderBrowserAdapter(ImageListActivity context, ArrayList<String> files, ListType list_mode){

        this.files = files;
        this.context = context;
        this.list_mode = list_mode;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.rv = recyclerView;
    }

    /**
     * The layout depends only on list_mode; the int parameter named position is really the view
     * type.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int position) {

        View v;
        if(list_mode == ListType.LIST)
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_files_list_mode, viewGroup, false);
        else
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_files_grid_mode, viewGroup, false);


        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        if(position < files.size()) {

            viewHolder.cv.setVisibility(View.VISIBLE);

            final String filePath = files.get(position);
            // Both substrings split at the last slash, e.g. "/a/b/c.jpg" gives the name "c.jpg"
            // and the folder "/a/b/"; a path with no slash gives the whole path as the name and an
            // empty folder.
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            String filePathText = filePath.substring(0, filePath.lastIndexOf("/") + 1);

            viewHolder.file_name.setText(fileName);

            // Shows the external storage root as "/internal Storage/".
            if(filePathText.contains(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"))
                filePathText = filePathText.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/", "/internal Storage/");

            viewHolder.file_path.setText(filePathText);

            viewHolder.file_size.setText(FileUtility.getFileSize(filePath));

            if(list_mode == ListType.GRID){

                // Grid thumbnails are square at 80 percent of a third of the screen width, with
                // integer division first, e.g. 1080 px gives 360 and then 288.
                double screenWidth = getScreenResolution(context).widthPixels / 3;
                int imageWidth = viewHolder.file_image.getLayoutParams().height = (int) (screenWidth - screenWidth * 0.200);
                viewHolder.file_image.getLayoutParams().width = imageWidth;
            }

            // load thumbnail using glide
            Glide.with(context)
                    .load(Uri.fromFile(new File(filePath)))
                    .into(viewHolder.file_image);

            try{
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the header for the size; if it cannot be read, both values stay -1
                // and the row shows "-1 x -1".
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(new File(filePath).getAbsolutePath(), options);

                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;

                viewHolder.file_length.setText("" + imageWidth + " x " + imageHeight);
            }catch (Exception e){
                e.printStackTrace();
            }

            viewHolder.cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    v.setVisibility(View.INVISIBLE);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setVisibility(View.VISIBLE);

                            // A tap acts only outside selection mode; in selection mode it just
                            // gives the hide-and-show flash.
                            if(!context.getSelectionMode()){
                                context.selectImageSetting(filePath);
                            }
                        }
                    }, 50);
                }
            });

            // Removing the listener first stops setChecked on a recycled holder from firing the
            // previous row's listener and adding or removing that row's file.
            viewHolder.is_checked.setOnCheckedChangeListener(null);

            // Restored from the activity on every bind, because a recycled checkbox still holds
            // the state of whichever row used it last.
            viewHolder.is_checked.setChecked(isSelected(filePath));

            viewHolder.is_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                    if(isChecked){
                        context.addFile(filePath);
                    }
                    else{
                        context.removeFile(filePath);
                    }

                    // Called after every add or remove, whichever way the box changed.
                    context.updateListMode();
                }
            });

        }
        else{
            // extra trailing item: INVISIBLE instead of GONE so it still takes up space
            viewHolder.cv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the invisible spacer card; an empty list still reports 1.
        return files.size() + 1;
    }

    /**
     * Replaces the reference without notifying, so the caller has to trigger the redraw.
     */
    public void setFiles(ArrayList<String> files){
        this.files = files;
    }

    /**
     * Linear, case-insensitive scan of the activity's selection, run once per bind, so its cost
     * grows with the number of selected files.
     */
    private boolean isSelected(String filePath){

        ArrayList<String> selected_files = context.getSelectedFiles();

        for (int i = 0; i < selected_files.size(); i++) {
            String selected_file_path = selected_files.get(i);
            if(filePath.equalsIgnoreCase(selected_file_path))
                return true;
        }

        return false;

    }

    /*
    * check screen resolutions
    * returns DisplayMetrics obj
    * */
    public static DisplayMetrics getScreenResolution(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * LIST inflates item_files_list_mode and GRID inflates item_files_grid_mode; only GRID resizes
     * the thumbnails while binding.
     */
    public enum ListType{
        LIST, GRID
    }
}

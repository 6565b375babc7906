/*
 * Shows photo folders as a grid of cards, each with a thumbnail, a name and an image count,
 * followed by one invisible spacer card. The activity supplies three structures: every file path,
 * a map from folder name to that folder's paths, and the ordered folder names that set row order.
 * A folder named "All Photos" in any letter case reads the full file list instead of the map.
 * Tapping a card hides it for 50 ms and then asks the activity to open that folder.
 */
package grant.vob.player.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import grant.vob.player.ImageListActivity;
import grant.vob.player.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.ViewHolder> {

    ImageListActivity context = null;
    /**
     * Read only for the "All Photos" entry.
     */
    ArrayList<String> all_files =  new ArrayList<>();
    /**
     * Keyed by folder name; every name in directory_names other than "All Photos" is looked up
     * here.
     */
    HashMap<String, ArrayList<String>> directory_data = new HashMap<>();
    /**
     * Sets both the order and the number of real rows.
     */
    ArrayList<String> directory_names = new ArrayList<>();

    RecyclerView rv;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        CardView cv = null;
        ImageView file_image = null;
        TextView directory_name  =  null;
        TextView directory_image_count  = null;

        ViewHolder(View v) {
            super(v);

            cv = (CardView) v.findViewById(R.id.cv);
            file_image = (ImageView) v.findViewById(R.id.file_image);
            directory_name = (TextView) v.findViewById(R.id.directory_name);
            directory_image_count = (TextView) v.findViewById(R.id.directory_image_count);

        }
    }


    public DirectoryAdapter(ImageListActivity context, ArrayList<String> all_files, HashMap<String, ArrayList<String>> directory_data, ArrayList<String> directory_names){

        this.all_files = all_files;
        this.directory_data = directory_data;
        this.directory_names = directory_names;
        this.context = context;

    }

    /**
     * Swaps all three references without notifying the RecyclerView, so the caller must send a
     * notify call before the grid redraws.
     */
    public void setFiles(ArrayList<String> all_files, HashMap<String, ArrayList<String>> directory_data, ArrayList<String> directory_names){
        this.all_files = all_files;
        this.directory_data = directory_data;
        this.directory_names = directory_names;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.rv = recyclerView;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int position) {

        View v;
        v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_directory_grid, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        if(position < directory_names.size()) {

            viewHolder.cv.setVisibility(View.VISIBLE);

            final String directory_name = directory_names.get(position);

            ArrayList<String> directory_files;
            // Case-insensitive, so "all photos" also selects the full list.
            if(directory_name.equalsIgnoreCase("All Photos")){
                directory_files = all_files;
            }
            else{
                directory_files = directory_data.get(directory_name);
            }
            // Kept as text so the click handler passes the same count string that the card shows.
            final String directory_image_count = "" + directory_files.size();

            viewHolder.directory_name.setText(directory_name);
            viewHolder.directory_image_count.setText(directory_image_count);

            // Integer division runs before the conversion to double, e.g. a 1081 px wide screen
            // gives 540, and the thumbnail side is 80 percent of that, 432.
            double screenWidth = getScreenResolution(context).widthPixels/ 2;
            // Height and width get the same value, so thumbnails are square.
            int imageWidth = viewHolder.file_image.getLayoutParams().height = (int) (screenWidth - screenWidth * 0.200);
            viewHolder.file_image.getLayoutParams().width = imageWidth;

            // load thumbnail using glide
            Glide.with(context)
                    .load(Uri.fromFile(new File(directory_files.get(0))))
                    .into(viewHolder.file_image);

            viewHolder.cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    v.setVisibility(View.INVISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setVisibility(View.VISIBLE);

                            // Passes the folder name and its displayed count to the activity,
                            // which loads that folder.
                            context.loadSelectedDirectory(directory_name, directory_image_count);
                        }
                    }, 50);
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
        // One extra slot for the invisible spacer card.
        return directory_names.size() + 1;
    }

    /**
     * Reads the default display's metrics again on every call, and binding calls it once per row.
     */
    private static DisplayMetrics getScreenResolution(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics;
    }

}

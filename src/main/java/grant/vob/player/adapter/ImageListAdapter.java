/*
 * Binds a list of FileItem image entries to RecyclerView cards in list or grid layout, showing
 * each file's name, folder, size, pixel dimensions and a Glide-loaded picture. getItemCount
 * reports one slot more than the list holds, and that last slot binds as an invisible card.
 * Tapping a card hides it for 50 ms and then asks the activity to open the image unless selection
 * mode is on. Ticking the checkbox writes CHOICE both to the adapter's item and to the entry with
 * the same ID in the MasterFileItemList singleton, then tells the activity to refresh.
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
import grant.vob.player.cache.MasterFileItemList;
import grant.vob.player.model.FileItem;
import grant.vob.player.utility.FileUtility;

import java.io.File;
import java.util.ArrayList;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ViewHolder>{

    ImageListActivity context = null;
    ArrayList<FileItem> files = null;
    RecyclerView rv;

    /**
     * Read when a holder is created and when it is bound, so holders already inflated keep their
     * old layout after setListMode.
     */
    ListType list_mode = null;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        CardView cv = null;
        ImageView file_image = null;
        TextView file_name = null;
        TextView file_path = null;
        TextView file_size = null;
        TextView file_length = null;
        CheckBox is_checked = null;

        ViewHolder(View itemView) {
			
            super(itemView);
			
            cv = (CardView)itemView.findViewById(R.id.cv);
            file_image = (ImageView)itemView.findViewById(R.id.file_image);
            file_name = (TextView)itemView.findViewById(R.id.file_name);
            file_size = (TextView)itemView.findViewById(R.id.file_size);
            file_length = (TextView)itemView.findViewById(R.id.file_length);
            file_path = (TextView)itemView.findViewById(R.id.file_path);
            is_checked = (CheckBox)itemView.findViewById(R.id.is_checked);
        }
    }

    public ImageListAdapter(ImageListActivity context, ArrayList<FileItem> files, ListType list_mode){
		
        this.files = files;
        this.context = context;
        this.list_mode = list_mode;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        rv = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
	
        View v = null;

        // Any value other than LIST, including null, inflates the grid layout.
        if(list_mode == ListType.LIST){
			
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_files_list_mode, viewGroup, false);
        }
        else{
			
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_files_grid_mode, viewGroup, false);
        }

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
	
        // Position files.size() is the extra slot added by getItemCount and falls to the else
        // branch.
        if(position < files.size()){

            // Holders are recycled, so a holder last used for the invisible extra slot must be
            // made visible again.
            holder.cv.setVisibility(View.VISIBLE);

            final String FILE_PATH = files.get(position).INPUT_FILE_PATH;

            // Example: "/a/b/c.jpg" gives name "c.jpg" and folder "/a/b/"; with no slash,
            // lastIndexOf returns -1, so the name is the whole path and the folder is empty.
            String file_name = FILE_PATH.substring(FILE_PATH.lastIndexOf("/")+1);
            String file_path = FILE_PATH.substring(0, FILE_PATH.lastIndexOf("/")+1);

            holder.file_name.setText(file_name);

            // Example: if the external storage root is "/sdcard", folder "/sdcard/Pics/" is shown
            // as "/internal Storage/Pics/"; replace swaps every occurrence.
            if(file_path.contains(Environment.getExternalStorageDirectory().getAbsolutePath()+"/")){

                file_path = file_path.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/", "/internal Storage/");
            }

            holder.file_path.setText(file_path);

            holder.file_size.setText(FileUtility.getFileSize(FILE_PATH));

            if(list_mode == ListType.GRID){

                // The division is on ints before widening: width 1080 gives 270, less 20% gives a
                // 216 px square.
                double h = getScreenResolution(context).widthPixels / 4;
                h = h - (h * 0.2);

                holder.file_image.getLayoutParams().height = (int)h;
                holder.file_image.getLayoutParams().width = (int)h;
            }

            Glide.with(context).load(Uri.fromFile(new File(FILE_PATH))).into(holder.file_image);

            try {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the header is read, so no pixels are allocated; if decoding fails the
                // bounds come back as -1 and "-1 x -1" is shown.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(new File(FILE_PATH).getAbsolutePath(), options);
                int imageHeight = options.outHeight;
                int imageWidth = options.outWidth;

                holder.file_length.setText(imageWidth + " x " + imageHeight);
            }
            catch (Exception e) {

                e.printStackTrace();
            }		
			
			holder.cv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(final View v) {
						
						// The short hide-then-show gives tap feedback; the Handler posts to the
						// looper of the thread running the click.
						v.setVisibility(View.INVISIBLE);
						
						new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {

									v.setVisibility(View.VISIBLE);

									// In selection mode the tap only flashes the card.
									if(context.getSelectionMode())
										return;

									context.selectImageSetting(FILE_PATH);
								}
							}, 50);
					}
				});
			
            // The listener is cleared first, because setChecked on a recycled holder would
            // otherwise fire the previous item's listener and overwrite its CHOICE.
            holder.is_checked.setOnCheckedChangeListener(null);
            holder.is_checked.setChecked(files.get(position).CHOICE);

            // The ID, not the position, is what locates the same item in the master list.
            final int id = files.get(position).ID_;

            holder.is_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // Both lists are updated so the adapter's copy and the master copy agree.
                        files.get(position).CHOICE = isChecked;

                        updateChoiceOnMasterList(id, isChecked);

                        context.updateListMode();
                    }
                });
        }
        else{
			
            holder.cv.setVisibility(View.INVISIBLE);
        }		
    }

    @Override
    public int getItemCount() {

        // One extra trailing slot beyond the files.
        return files.size()+1;
    }

    /**
     * Only swaps the reference; no notify method is called here.
     */
    public void setFiles(ArrayList<FileItem> files){

        this.files = files;		
    }

    public void setListMode(ListType list_mode){
		
        this.list_mode = list_mode;
    }

    public ArrayList<FileItem> getFileItems(){
		
        return this.files;
    }

    /**
     * Linear scan of the master list; every entry with a matching ID changes, and no match changes
     * nothing.
     */
    public static void updateChoiceOnMasterList(int id, boolean choice){

        for(int i = 0; i < MasterFileItemList.instance().files.size(); i++){

            if(MasterFileItemList.instance().files.get(i).ID_ == id){

                MasterFileItemList.instance().files.get(i).CHOICE = choice;
            }
        }
    }

    public enum ListType{

        LIST, GRID
    }

	
    /**
     * Returns the default display's size in pixels.
     */
    private static DisplayMetrics getScreenResolution(Context context) {
	
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        return outMetrics;
    }	
}

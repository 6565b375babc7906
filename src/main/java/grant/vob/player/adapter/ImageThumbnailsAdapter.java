/*
 * Shows a row of square thumbnails for image paths, each one eighth of the screen width less 20%.
 * The item at indicator_index gets the highlight colour and all others white. Tapping a thumbnail
 * flashes it for 50 ms, colours its holder and passes its position to the activity's updateViews.
 */
package grant.vob.player.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import grant.vob.player.ImageFlipViewerActivity;
import grant.vob.player.R;

import java.io.File;
import java.util.ArrayList;

public class ImageThumbnailsAdapter extends RecyclerView.Adapter<ImageThumbnailsAdapter.ViewHolder>{

	ImageFlipViewerActivity context = null;
	ArrayList<String> files = null;
	RecyclerView rv;
	
	/**
	 * Position drawn highlighted; starts at 0, so the first thumbnail is marked until
	 * setIndicatorIndex is called.
	 */
	int indicator_index = 0;
	
	public static class ViewHolder extends RecyclerView.ViewHolder {
		
		LinearLayout thumbnail_holder = null;
		ImageView thumbnail = null;
		
		ViewHolder(View v){
			
			super(v);
			
			thumbnail_holder = (LinearLayout)v.findViewById(R.id.thumbnail_holder);
			thumbnail = (ImageView)v.findViewById(R.id.thumbnail);
		}
		
	}
	
	public ImageThumbnailsAdapter(ImageFlipViewerActivity context, ArrayList<String> files){
		
		this.files = files;
		this.context = context;
	}

	@Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        rv = recyclerView;
    }
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image_thumbnail, viewGroup, false);
		
		return new ViewHolder(v);
	}
	
	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
	
		String FILE_PATH = files.get(position);
		
		// Int division first: width 1080 gives 135, less 20% gives 108 px.
		double w = getScreenResolution(context).widthPixels/8;
		w = w - (w * 0.2);
		
		holder.thumbnail.getLayoutParams().height = (int)w;
		holder.thumbnail.getLayoutParams().width = (int)w;
		
		Glide.with(context).load(Uri.fromFile(new File(FILE_PATH))).into(holder.thumbnail);
		
		// Both branches set a colour because recycled holders keep their previous background.
		if(indicator_index == position){
			
			holder.thumbnail_holder.setBackgroundColor(Color.parseColor("#721111"));
		}
		else{
			
			holder.thumbnail_holder.setBackgroundColor(Color.WHITE);
		}
		
		holder.thumbnail_holder.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(final View v) {
					
					v.setVisibility(View.INVISIBLE);
					
					new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								
								v.setVisibility(View.VISIBLE);
								
								// Only the tapped holder is recoloured here; the previously
								// highlighted one keeps its colour until it is bound again.
								holder.thumbnail_holder.setBackgroundColor(Color.parseColor("#721111"));
								
								context.updateViews(position);
							}
						}, 50);
				}
			});
	}
	
	@Override
	public int getItemCount() {
	
		return files.size();
	}
	
	/**
	 * Stores the index only; nothing is rebound here.
	 */
	public void setIndicatorIndex(int index){
		
		indicator_index = index;
	}
	
	public static DisplayMetrics getScreenResolution(Context context) {
	
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        return outMetrics;
    }
}

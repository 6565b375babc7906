/*
 * Shows converted output files as cards in a RecyclerView, one for each Conversion in the list the
 * activity passes in, followed by one invisible trailing card. Binding reads each record's
 * converted path and name, shows the folder, size and pixel dimensions, and picks a thumbnail by
 * file extension. The play, share and delete buttons hide themselves, come back after 50 ms, and
 * then act: open the PDF or an image viewer, share the file, or ask before deleting. A delete goes
 * through the owning activity, which drops the record and refreshes the list, and then the stored
 * RecyclerView scrolls near the removed row.
 */
package grant.vob.player.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import grant.vob.player.ConverterActivity;
import grant.vob.player.ImageViewerActivity;
import grant.vob.player.R;
import grant.vob.player.model.Conversion;
import grant.vob.player.utility.FileUtility;
import grant.vob.player.utility.ImageConverterUtility;
import grant.vob.player.utility.MenuOptionsUtility;

import java.io.File;
import java.util.ArrayList;

public class ConversionsAdapter extends RecyclerView.Adapter<ConversionsAdapter.ViewHolder> {

    /**
     * Owning activity, used as the Context for Glide, dialogs and intents, and called back after a
     * successful delete.
     */
    ConverterActivity context = null;
    /**
     * Same list object the activity passed in, since the constructor stores the reference as
     * given, so changes the activity makes to it show on the next bind.
     */
    ArrayList<Conversion> conversions = null;

    /**
     * Set only in onAttachedToRecyclerView, so the scroll after a delete needs the adapter to
     * already be attached.
     */
    RecyclerView rv;

    /**
     * Looks up the card's child views once per inflated row so rebinding a recycled row does not
     * repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        CardView cv = null;
        ImageView file_image = null;
        TextView file_name = null;
        TextView file_path  = null;
        TextView file_size  = null;
        TextView file_length  = null;
        TextView play = null;
        TextView share = null;
        TextView delete = null;

        ViewHolder(View v) {
            super(v);

            cv = (CardView) v.findViewById(R.id.cv);
            file_image = (ImageView) v.findViewById(R.id.file_image);
            file_name = (TextView) v.findViewById(R.id.file_name);
            file_size = (TextView) v.findViewById(R.id.file_size);
            file_path = (TextView) v.findViewById(R.id.file_path);
            file_length = (TextView) v.findViewById(R.id.file_length);
            play = (TextView) v.findViewById(R.id.play);
            share = (TextView) v.findViewById(R.id.share);
            delete = (TextView) v.findViewById(R.id.delete);

        }
    }


    public ConversionsAdapter(ConverterActivity context, ArrayList<Conversion> conversions){

        this.conversions = conversions;
        this.context = context;

    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.rv = recyclerView;
    }

    /**
     * Every row, including the trailing spacer, uses the same layout; the int parameter named
     * position is really the view type, and this adapter does not override getItemViewType.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int position) {

        View v;
        v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_converted_file_list, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // Indexes below conversions.size() are real records; the index equal to size is the extra
        // slot added by getItemCount.
        if(position < conversions.size()) {

            viewHolder.cv.setVisibility(View.VISIBLE);

            // Stored as finals so the click listeners created below keep the path and name from
            // this bind.
            final String filePath = conversions.get(position).CONVERTED_FILE_PATH;
            final String fileName = conversions.get(position).CONVERTED_FILE_NAME;

            viewHolder.file_name.setText(fileName);

            // Keeps the directory part including its trailing slash, e.g. "/a/b/out.png" gives
            // "/a/b/".
            String filePathText = filePath.substring(0, filePath.lastIndexOf("/") + 1);

            // Swaps the external storage root for a display label, e.g. "<root>/Pictures/" becomes
            // "/internal Storage/Pictures/".
            if(filePathText.contains(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"))
                filePathText = filePathText.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/", "/internal Storage/");

            viewHolder.file_path.setText(filePathText);

            viewHolder.file_size.setText(FileUtility.getFileSize(conversions.get(position).CONVERTED_FILE_PATH));

            // Reset on every bind because holders are recycled, and a holder last used for a PDF
            // would otherwise keep the 50 px icon padding.
            viewHolder.file_image.setPadding(0, 0, 0, 0);

            // Extension tests are case-sensitive, so a name ending in upper-case letters matches
            // none of the three branches.
            if (filePath.endsWith(".bmp") || filePath.endsWith(".gif") ||
                    filePath.endsWith(".jpg") || filePath.endsWith(".jpeg") ||
                    filePath.endsWith(".png") || filePath.endsWith(".webp")) {

                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes only the header to get width and height without allocating pixels;
                    // when the header cannot be read BitmapFactory leaves both at -1, which is
                    // then shown as "-1x-1".
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(new File(filePath).getAbsolutePath(), options);

                    int imageWidth = options.outWidth;
                    int imageHeight = options.outHeight;

                    viewHolder.file_length.setText("" + imageWidth + "x" + imageHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Glide.with(context)
                        .load(Uri.fromFile(new File(conversions.get(position).CONVERTED_FILE_PATH)))
                        .into(viewHolder.file_image);

            }
            else if(filePath.endsWith(".tiff")){

                // The TIFF task is started with execute() and is given the image view and the
                // dimension view to fill itself.
                ImageConverterUtility.LoadImage loadImage = new ImageConverterUtility.LoadImage(context, viewHolder.file_image, viewHolder.file_length, filePath);
                loadImage.execute();

            }
            else if(filePath.endsWith(".pdf")){

                // Pads the generic PDF icon so it sits inside the card, and clears the dimension
                // text a recycled holder may still show.
                viewHolder.file_image.setPadding(50, 50, 50, 50);
                viewHolder.file_length.setText("");

                Glide.with(context)
                        .load(R.drawable.ic_pdf)
                        .into(viewHolder.file_image);
            }

            viewHolder.play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Hides the button for 50 ms as tap feedback; the Handler is created during
                    // the click on the main thread, so the delayed runnable runs there too.
                    v.setVisibility(View.INVISIBLE);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setVisibility(View.VISIBLE);

                            // PDFs go to the utility's viewer; every other extension opens
                            // ImageViewerActivity with the path and name as extras.
                            if(filePath.endsWith(".pdf")){
                                MenuOptionsUtility.viewFile(context, filePath);
                            }
                            else{
                                Intent intent = new Intent(context, ImageViewerActivity.class);

                                intent.putExtra("image_file_path", filePath);
                                intent.putExtra("image_file_name", fileName);

                                context.startActivity(intent);
                            }
                        }
                    }, 50);
                }
            });

            viewHolder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    v.setVisibility(View.INVISIBLE);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setVisibility(View.VISIBLE);

                            MenuOptionsUtility.shareFile(context, filePath);
                        }
                    }, 50);
                }
            });

            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    v.setVisibility(View.INVISIBLE);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setVisibility(View.VISIBLE);

                            // position is the bind-time index held by the closure; the dialog uses
                            // it only to choose the scroll target after a delete.
                            openDeleteDialog(filePath, fileName, position);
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

    /**
     * Asks a yes/no question naming the file in doubled single quotes. On yes it deletes the file
     * on disk, and only if that succeeds does it tell the activity to drop the record and refresh,
     * then scrolls to the row above. On failure it shows a toast and leaves the list as it was.
     */
    public void openDeleteDialog(final String filePath, final String fileName, final int position) {

        String msg = context.getString(R.string.prompt_delete_file) + " ''" + fileName + "''" + " ?";

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(dialog != null)
                    dialog.dismiss();

                boolean deleteSuccessful = FileUtility.deleteFile(filePath);
                if(deleteSuccessful){
                    Toast.makeText(context, context.getText(R.string.prompt_delete_successful), Toast.LENGTH_SHORT).show();

                    context.deleteConvertedFile(filePath);
                    context.refreshConversionList();

                    // Posting queues the scroll behind work already waiting on the view's message
                    // queue, so it runs after this click handling ends; deleting row 3 scrolls to
                    // row 2.
                    rv.post(new Runnable() {
                        @Override
                        public void run() {
                            rv.getLayoutManager().scrollToPosition(position - 1);
                        }
                    });

                }
                else{
                    Toast.makeText(context, context.getText(R.string.prompt_delete_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(dialog != null)
                    dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * One more than the data size so the list ends with an invisible spacer card; an empty list
     * still reports 1.
     */
    @Override
    public int getItemCount() {
        return conversions.size() + 1;
    }
}

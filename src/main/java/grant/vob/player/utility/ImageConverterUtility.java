/*
 * Converts one image file to another format with the magick library and reports progress to a
 * ConversionHandler. The constructor copies paths and the format from a Conversion. convert then
 * stores the listener, calls onStart, starts the progress ticker and runs convertImage on a
 * background AsyncTask. convertImage and the ticker share progress and listener as described at
 * updateProgress. LoadImage separately decodes a file into a Bitmap off the UI thread and shows it
 * with Glide.
 */
package grant.vob.player.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import grant.vob.player.model.Conversion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import magick.ImageInfo;
import magick.MagickImage;
import magick.util.MagickBitmap;

public class ImageConverterUtility{

    String src_image_file_path = null;
    String des_image_file_path = null;
    String des_image_file_name = null;
    String image_format = null;
    ArrayList<String> src_image_file_path_array = new ArrayList<>();
    ConversionHandler listener = null;
    int progress = 0;

    /**
     * Decodes through magick and frees the native image once the Bitmap exists, then posts the
     * display to the UI thread. Any failure is only printed, and the view is left unchanged.
     */
    public static class LoadImage extends AsyncTask<String,Integer,String>{

        Activity context = null;
        ImageView image_view = null;
        TextView image_file_length = null;
        String image_file_path = null;

        public LoadImage(Activity context,ImageView image_view,TextView image_file_length,String image_file_path){
            this.image_view = image_view;
            this.image_file_path = image_file_path;
            this.image_file_length = image_file_length;
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                final MagickImage image = new MagickImage(new ImageInfo(image_file_path));
                if(image!=null){
                    final Bitmap bitmap = MagickBitmap.ToBitmap(image);
                    image.destroyImages();
                    if(bitmap!=null){
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(context).load(bitmap).into(image_view);
                                if(image_file_length!=null){
                                    // Shows the decoded pixel size, such as "1920 x 1080"; this is
                                    // skipped when no text view was passed.
                                    image_file_length.setText(bitmap.getWidth()+" x "+bitmap.getHeight());
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
        }

        @Override
        protected void onPreExecute() {
        }
    }

    public ImageConverterUtility(Conversion file) {
        src_image_file_path = file.INPUT_FILE_PATH;
        des_image_file_path = file.OUTPUT_FILE_PATH;
        // Keeps the part between the last "/" and the last ".": "/x/out.png" gives "out". A path
        // without a "." after its last "/" makes substring throw.
        des_image_file_name = des_image_file_path.substring(des_image_file_path.lastIndexOf("/")+1,des_image_file_path.lastIndexOf("."));
        image_format = file.IMAGE_FORMAT;
        src_image_file_path_array = file.INPUT_FILE_ARRAY;
    }

    /**
     * onStart and the first tick run on the calling thread. The callbacks made by convertImage run
     * on the task's worker thread.
     */
    public void convert(ConversionHandler listener) {
        this.listener = listener;
        listener.onStart();
        updateProgress();
        new ConvertImage().execute();
    }

    public class ConvertImage extends AsyncTask<String,Integer,String>{
        @Override
        protected String doInBackground(String... strings) {
            convertImage();
            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
        }
    }

    /**
     * Simulated progress ticking once a second on the main looper; each tick adds 1, since
     * getRandomNumber(1,2) returns 1. Ticking stops once progress exceeds 80 or listener is null;
     * convertImage sets 81 or 100, or clears listener, to end it. The check, the call and the step
     * hold this object's lock, as convertImage does when it sets 81 or 100.
     */
    public synchronized void updateProgress() {
        if (progress<81 && listener!=null) {
            listener.onProgress(progress);
            progress = progress + getRandomNumber(1,2);
            if(progress>=81){
                progress = 81;
            }
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progress <= 80 && listener!=null) {
                    updateProgress();
                }
            }
        }, 1000);

    }

    public void convertImage() {
        MagickImage src_image = null;
        try{
            // Any existing destination is deleted and recreated empty, so the check below fails
            // only when creation did not happen.
            File des_file = createNewFile(des_image_file_path);
            if(!des_file.exists()){
                listener.onFailure("Cannot Create Image File.");
                listener.onFinish();
                return;
            }

            progress = 0;
            listener.onProgress(progress);
            ImageInfo src_image_info = new ImageInfo(src_image_file_path);
            src_image = new MagickImage(src_image_info);
            // Unit code 2 is what getResolutionUnit shows as pixels per centimeter. It is set
            // before encoding so that the blob carries it.
            src_image.setUnits(2);
            ImageInfo des_image_info = new ImageInfo();
            // The format name, such as "png", selects the encoder that imageToBlob uses.
            des_image_info.setMagick(image_format);

            progress = 20;
            listener.onProgress(progress);
            byte[] des_image_blob = src_image.imageToBlob(des_image_info);

            // Setting 81 under the lock ends the ticker, while the listener is told 80; 100
            // follows after the write.
            synchronized (this) { progress = 81; }
            listener.onProgress(80);
            writeImageToStorage(des_file,des_image_blob);

            synchronized (this) { progress = 100; }
            listener.onProgress(progress);
            listener.onSuccess();
            listener.onFinish();

        }catch (Exception e){
            // Any failure reports the exception message, then sets progress to 100 and clears
            // listener so that the ticker stops calling it.
            e.printStackTrace();
            if(e!=null) {
                listener.onFailure(e.getMessage());
            }else{
                listener.onFailure("");
            }
            synchronized (this) { progress = 100; }
            listener.onFinish();
            listener = null;
        }

        // Reopens the written file and logs its properties. This runs after both success and
        // failure, and its own errors are only printed.
        try{
            MagickImage magick_image = new MagickImage(new ImageInfo(des_image_file_path));
            Log.d("xxxxx",ImageUtility.displayMagickImage(magick_image));
            magick_image.destroyImages();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Frees the source image's native memory, including after a failure, once the image was
        // created.
        if(src_image!=null){
            src_image.destroyImages();
        }

        System.gc();
    }

    /**
     * nextInt(max-min) gives 0 up to max-min-1, so the result ranges from min to max-1.
     */
    private int getRandomNumber(int min,int max) {
        Random r = new Random();
        return r.nextInt(max-min)+min;
    }

    /**
     * Deletes any existing file first, so a leftover file is not reused. The boolean results of
     * delete and createNewFile are ignored, which leaves the caller to check exists.
     */
    private File createNewFile(String path) throws IOException {
        File file = new File(path);
        if(file.exists()){
            file.delete();
        }
        file.createNewFile();
        return file;
    }

    /**
     * The stream is closed in finally, so a failed write still releases the file.
     */
    private void writeImageToStorage(File des_file,byte[] des_image_blob) throws IOException {
        FileOutputStream fos = new FileOutputStream(des_file);
        try {
            fos.write(des_image_blob);
            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * Call order from convert is onStart, then onProgress several times, then onSuccess or
     * onFailure, then onFinish.
     */
    public interface ConversionHandler {
        void onStart();
        void onFailure(String message);
        void onFinish();
        void onSuccess();
        void onProgress(int per_progress);
    }

}

/*
 * Turns the properties of magick images into readable text. getImageInfo opens a file and returns
 * an HTML fragment for display, while displayMagickImage returns a plain-text summary of an image
 * that is already open. Both translate numeric fields (type, compression, colorspace and
 * resolution units) through private lookups that pick a name by its position in a fixed list.
 * Format names go through switches that give a long name and a MIME type, and the result is an
 * empty string when nothing matches.
 */
package grant.vob.player.utility;

import android.os.Environment;

import java.util.Locale;

import magick.ImageInfo;
import magick.MagickImage;

public class ImageUtility {

    /**
     * Gives the long name with a leading space for appending after the format, so "PNG" becomes
     * "PNG (Portable Network Graphics)"; unlisted formats such as "tif" add nothing. Lowercasing
     * with Locale.US keeps the match independent of the device language.
     */
    private static String getImageFormatName(String format){
        String name = "";
        switch (format.toLowerCase(Locale.US)){
            case "jpeg":
            case "jpg":
                name = " (Joint Photographic Experts Group)";
                break;
            case "bmp":
                name = " (Bitmap Image File)";
                break;
            case "gif":
                name = " (Graphics Interchange Format)";
                break;
            case "png":
                name = " (Portable Network Graphics)";
                break;
            case "tiff":
                name = " (Tagged Image File Format)";
                break;
            case "webp":
                name = " (Bitmapped Graphics File Format)";
                break;
        }
        return name;
    }

    /**
     * Matches the same way as getImageFormatName, and an unlisted format gives an empty MIME
     * string.
     */
    private static String getMime(String format){
        String mime = "";
        switch (format.toLowerCase(Locale.US)){
            case "jpeg":
            case "jpg":
                mime = "image/jpeg";
                break;
            case "bmp":
                mime = "image/bmp";
                break;
            case "gif":
                mime = "image/gif";
                break;
            case "png":
                mime = "image/png";
                break;
            case "tiff":
                mime = "image/tiff";
                break;
            case "webp":
                mime = "image/webp";
                break;
        }
        return mime;
    }

    /**
     * Maps the colorspace number to a name by its position in the 22-entry list: 12 gives "CMYK",
     * while 22 or any negative number gives "Unknown".
     */
    private static String getColorspace(int no){
        String name = "";
        String[] list = {
                "Undefined",
                "RGB",
                "GRAY",
                "Transparent",
                "OHTA",
                "LAB",
                "XYZ",
                "YCbCr",
                "YCC",
                "YIQ",
                "YPbPr",
                "YUV",
                "CMYK",
                "sRGB",
                "HSB",
                "HSL",
                "HWB",
                "Rec601Luma",
                "Rec601YCbCr",
                "Rec709Luma",
                "Rec709YCbCr",
                "Log"
        };

        if(no<list.length && no>-1) {
            name = list[no];
            return name;
        }
        return "Unknown";

    }

    /**
     * Looks up a name by position among 11 entries: 5 gives "JPEG", and anything outside 0 to 10
     * gives "Unknown".
     */
    private static String getCompression(int no){
        String name = "";
        String[] list = {
            "Undefined",
            "None",
            "BZip",
            "Fax",
            "Group4",
            "JPEG",
            "JPEG2000",
            "LosslessJPEG",
            "LZW",
            "RLE",
            "Zip"
        };

        if(no<list.length && no>-1) {
            name = list[no];
            return name;
        }
        return "Unknown";

    }
    /**
     * Looks up a name by position among 11 entries: 6 gives "TrueColor", and anything outside 0 to
     * 10 gives "Unknown".
     */
    private static String getType(int no){
        String name = "";
        String[] list = {
            "Undefined",
            "Bilevel",
            "Grayscale",
            "GrayscaleMatte",
            "Palette",
            "PaletteMatte",
            "TrueColor",
            "TrueColorMatte",
            "ColorSeparation",
            "ColorSeparationMatte",
            "Optimize"
        };

        if(no<list.length && no>-1) {
            name = list[no];
            return name;
        }

        return "Unknown";

    }

    /**
     * Opens the file itself and frees the image after reading it. The result is an HTML fragment
     * of bold labels and values separated by line breaks, or "Error" if opening or reading throws.
     */
    public static String getImageInfo(String path,String name){
        String data = "Error";
        try{
            MagickImage image = new MagickImage(new ImageInfo(path));
            // Takes the directory part with its trailing slash. A path under the external storage
            // root R, such as R/DCIM/a.jpg, shows as /internal Storage/DCIM/.
            String file_path = path.substring(0,path.lastIndexOf("/")+1);
            if(file_path.contains(Environment.getExternalStorageDirectory().getAbsolutePath()+"/")){
                file_path = file_path.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/","/internal Storage/");
            }
            String magick_name = image.getMagick();
            data = "<b>Name</b><br/>"+name+"<br/><br/>" +
                    "<b>Storage</b><br/>"+file_path+"<br/><br/>" +
                    "<b>Format</b><br/>"+magick_name+getImageFormatName(magick_name)+"<br/><br/>" +
                    "<b>Mime type</b><br/>"+getMime(magick_name)+"<br/><br/>" +
                    "<b>Type</b><br/>"+getType(image.getImageType())+
                    "<br/><br/><b>Compression Scheme</b><br/>"+getCompression(image.getCompression())+
                    "<br/><br/><b>Colorspace</b><br/>"+getColorspace(image.getColorspace())+"<br/><br/>" +
                    "<b>Depth</b><br/>"+image.getDepth()+
                    "<br/><br/><b>X resolution</b><br/>"+image.getXResolution()+
                    "<br/><br/><b>Y resolution</b><br/>"+image.getYResolution()+
                    "<br/><br/><b>Resolution unit</b><br/>"+getResolutionUnit(image.getUnits())+"<br/><br/>" +
                    "<b>Width</b><br/>"+image.getWidth()+"<br/><br/>" +
                    "<b>Height</b><br/>"+image.getHeight()+"<br/><br/>" +
                    "<b>Size</b><br/>"+FileUtility.getFileSize(image.sizeBlob())+"<br/><br/>";
            image.destroyImages();
        }catch (Exception e){
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Builds a plain-text summary, one property per line, for an image that the caller has already
     * opened and still owns; ImageConverterUtility logs it and then frees the image. Returns
     * "Error" if any getter throws.
     */
    public static String displayMagickImage(MagickImage image){
        String data = "Error";
        try{
            data = "Image Name is "+image.getFileName()+"\n"+
                    "Image Path is "+image.getImageFormat()+"\n"+
                    "Image Format is "+image.getMagick()+"\n"+
                    "Image Width is "+image.getWidth()+"\n"+
                    "Image Height is "+image.getHeight()+"\n"+
                    "Image Type is "+getType(image.getImageType())+"\n"+
                    "Compression is "+getCompression(image.getCompression())+"\n"+
                    "Colorspace is "+getColorspace(image.getColorspace())+"\n"+
                    "Image Depth is "+image.getDepth()+"\n"+
                    "X resolution is "+image.getXResolution()+"\n"+
                    "Y resolution is "+image.getYResolution()+"\n"+
                    "Resolution units is "+getResolutionUnit(image.getUnits())+"\n"+
                    "Image Size is "+image.sizeBlob();
        }catch (Exception e){
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Only unit codes 0 to 2 have names; any other value falls back to "Undefined".
     */
    private static String getResolutionUnit(int no){
        String name = "Undefined";
        switch (no){
            case 0:
                name = "Undefined";
                break;
            case 1:
                name = "Pixels Per Inch";
                break;
            case 2:
                name = "Pixels Per Centimeter";
                break;
        }
        return name;
    }
}

// Stand-in for the Android JMagick port's magick.ImageInfo: only holds a file name and an output
// format, which MagickImage hands on to GraphicsMagick's `gm` command.
package magick;

public class ImageInfo {

    private String fileName = null;
    private String magick = null;

    public ImageInfo() {
    }

    public ImageInfo(String fileName) {
        this.fileName = fileName;
    }

    // Output format as the app passes it, e.g. "JPG", "PNG" or "PDF"
    public void setMagick(String format) {
        this.magick = format;
    }

    String getFileName() {
        return fileName;
    }

    String getMagick() {
        return magick;
    }
}

// Stand-in for the Android JMagick port's magick.util.MagickBitmap: builds an Android Bitmap from the
// raw RGBA pixels that GraphicsMagick's `gm convert` writes.
package magick.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

import magick.MagickImage;

public class MagickBitmap {

    // An ARGB_8888 Bitmap of the image's first frame
    public static Bitmap ToBitmap(MagickImage image) throws IOException {
        int[] colors = toColors(image);
        return Bitmap.createBitmap(colors, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
    }

    // The first frame's pixels as ARGB colours, row by row
    static int[] toColors(MagickImage image) throws IOException {
        int width = image.getWidth();
        int height = image.getHeight();
        String path = new File(image.getFileName()).getAbsolutePath();
        // 4 bytes a pixel: red, green, blue, alpha
        byte[] rgba = MagickImage.runGm("convert", path + "[0]", "-depth", "8", "RGBA:-");
        if ((long) width * height * 4 != rgba.length) {
            throw new IOException("gm gave " + rgba.length + " bytes of pixels for a " + width + "x"
                    + height + " image");
        }
        int[] colors = new int[width * height];
        for (int i = 0, p = 0; i < colors.length; i++, p += 4) {
            int r = rgba[p] & 0xff;
            int g = rgba[p + 1] & 0xff;
            int b = rgba[p + 2] & 0xff;
            int a = rgba[p + 3] & 0xff;
            colors[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        return colors;
    }
}

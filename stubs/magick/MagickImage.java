// Stand-in for the Android JMagick port's magick.MagickImage: reads an image file's properties and
// converts it by handing on to GraphicsMagick's `gm` command (gm identify, gm convert).
package magick;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MagickImage {

    // Debian's GraphicsMagick command line
    private static final String GM = "/usr/bin/gm";

    // Names as gm prints them; the index is the code the app's lists in ImageUtility use
    private static final String[] TYPES = {
            "Undefined", "Bilevel", "Grayscale", "GrayscaleMatte", "Palette", "PaletteMatte",
            "TrueColor", "TrueColorMatte", "ColorSeparation", "ColorSeparationMatte", "Optimize"
    };
    private static final String[] COMPRESSIONS = {
            "Undefined", "None", "BZip", "Fax", "Group4", "JPEG", "JPEG2000", "LosslessJPEG", "LZW",
            "RLE", "Zip"
    };
    private static final String[] UNITS = {"Undefined", "PixelsPerInch", "PixelsPerCentimeter"};

    // Colorspace codes, same order as ImageUtility's list
    private static final int COLORSPACE_RGB = 1;
    private static final int COLORSPACE_GRAY = 2;
    private static final int COLORSPACE_CMYK = 12;

    private final String fileName;
    private final String path;
    private final String magick;
    private final int width;
    private final int height;
    private final int depth;
    private final double xResolution;
    private final double yResolution;
    private final int sourceUnits;
    private final int imageType;
    private final int compression;
    private final int colorspace;
    private int units;

    // Reads the properties of the file's first frame; throws if it is missing or no image
    public MagickImage(ImageInfo info) throws IOException {
        fileName = info.getFileName();
        // Absolute, so gm never reads a leading "name:" as a format prefix
        path = new File(fileName).getAbsolutePath();

        // "[0]" limits gm to the first frame or page
        byte[] out = runGm("identify", "-format", "%m|%w|%h|%q|%x|%y|%U|%C|%r", path + "[0]");
        String line = new String(out, StandardCharsets.UTF_8).trim();
        int newline = line.indexOf('\n');
        if (newline >= 0) {
            line = line.substring(0, newline).trim();
        }
        String[] fields = line.split("\\|", -1);
        if (fields.length != 9 || fields[0].isEmpty()) {
            throw new IOException("Unexpected gm identify output for " + fileName + ": " + line);
        }
        magick = fields[0];
        width = toInt(fields[1]);
        height = toInt(fields[2]);
        if (width <= 0 || height <= 0) {
            throw new IOException("Not an image: " + fileName);
        }
        depth = toInt(fields[3]);
        xResolution = toDouble(fields[4]);
        yResolution = toDouble(fields[5]);
        sourceUnits = indexOf(UNITS, fields[6]);
        units = sourceUnits;
        // gm prints "No" for no compression
        compression = fields[7].equals("No") ? 1 : indexOf(COMPRESSIONS, fields[7]);
        imageType = indexOf(TYPES, fields[8]);
        colorspace = colorspaceOf(imageType);
    }

    public String getMagick() {
        return magick;
    }

    public String getImageFormat() {
        return magick;
    }

    public String getFileName() {
        return fileName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDepth() {
        return depth;
    }

    public double getXResolution() {
        return xResolution;
    }

    public double getYResolution() {
        return yResolution;
    }

    // 0 undefined, 1 pixels per inch, 2 pixels per centimeter
    public int getUnits() {
        return units;
    }

    // Takes effect in imageToBlob, where gm rescales the resolution to the new units
    public void setUnits(int units) {
        this.units = units;
    }

    public int getImageType() {
        return imageType;
    }

    public int getCompression() {
        return compression;
    }

    public int getColorspace() {
        return colorspace;
    }

    // Size of the image file in bytes
    public long sizeBlob() {
        return new File(path).length();
    }

    // The image encoded in info's format
    public byte[] imageToBlob(ImageInfo info) throws IOException {
        String format = info.getMagick().toUpperCase(Locale.ROOT);
        if (format.equals("JPG")) {
            format = "JPEG";
        }
        List<String> args = new ArrayList<>();
        args.add("convert");
        if (format.equals("GIF") || format.equals("TIFF") || format.equals("PDF")) {
            args.add(path);
        } else {
            // Formats of one image take the first frame only; gm would otherwise write e.g. one BMP
            // after another
            args.add(path + "[0]");
        }
        if (units != sourceUnits && units > 0 && units < UNITS.length) {
            args.add("-units");
            args.add(UNITS[units]);
        }
        args.add(format + ":-");
        return runGm(args.toArray(new String[0]));
    }

    // Nothing native is held here, so there is nothing to free
    public void destroyImages() {
    }

    // Runs gm with args and returns its stdout; throws if gm fails or writes nothing.
    // Public only so that magick.util.MagickBitmap can share it.
    public static byte[] runGm(String... args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(GM);
        for (String arg : args) {
            command.add(arg);
        }
        final Process process = new ProcessBuilder(command).start();

        // stderr is drained on its own thread so that neither pipe can fill up and block gm
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        Thread errDrain = new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = process.getErrorStream()) {
                    in.transferTo(err);
                } catch (IOException e) {
                    // stderr only feeds the error message
                }
            }
        });
        errDrain.start();

        byte[] out;
        try (InputStream in = process.getInputStream()) {
            out = in.readAllBytes();
        } catch (IOException e) {
            process.destroy();
            throw e;
        }
        int code;
        try {
            code = process.waitFor();
            errDrain.join();
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while running gm " + args[0], e);
        }
        if (code != 0 || out.length == 0) {
            String message = new String(err.toByteArray(), StandardCharsets.UTF_8).trim();
            throw new IOException("gm " + args[0] + " failed (exit " + code + ")"
                    + (message.isEmpty() ? "" : ": " + message));
        }
        return out;
    }

    // gm reports no colorspace, so it follows from the image type; 0 when the type is unknown
    private static int colorspaceOf(int type) {
        switch (type) {
            case 0:
                return 0;
            case 1:
            case 2:
            case 3:
                return COLORSPACE_GRAY;
            case 8:
            case 9:
                return COLORSPACE_CMYK;
            default:
                return COLORSPACE_RGB;
        }
    }

    // Position of name in list, ignoring case and spaces; 0 (Undefined) if it is not there
    private static int indexOf(String[] list, String name) {
        String key = name.replace(" ", "");
        for (int i = 0; i < list.length; i++) {
            if (list[i].equalsIgnoreCase(key)) {
                return i;
            }
        }
        return 0;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double toDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

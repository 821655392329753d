package com.mellavel;

import android.graphics.Bitmap;

import com.honeywell.misc.HSMLog;

import java.io.File;
import java.io.FileOutputStream;

/***
 * A collection of image utilities
 */

public final class ImageUtils {

    /**
     * Creates an ARGB bitmap from gray-scale image data.
     *
     * @param data   the gray-scale bytes, one per pixel
     * @param width  the width of the image
     * @param height the height of the image
     * @return the bitmap
     */
    public static Bitmap createBitmap(byte[] data, int width, int height) {
        int[] pixels = convertGrayToArgb(data, width, 0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Saves gray-scale image data as a PNG file, replacing an existing file.
     *
     * @param path   the path of the file
     * @param data   the gray-scale bytes, one per pixel
     * @param width  the width of the image
     * @param height the height of the image
     * @return true if the file was saved, false otherwise
     */
    public static Boolean saveImageFile(String path, byte[] data, int width, int height) {
        return saveImageFileScaled(path, data, width, height, 1);
    }

    /**
     * Saves gray-scale image data, scaled down by a factor, as a PNG file, replacing an existing
     * file.
     *
     * @param path   the path of the file
     * @param data   the gray-scale bytes, one per pixel
     * @param width  the width of the image
     * @param height the height of the image
     * @param factor the image is saved at width / factor by height / factor
     * @return true if the file was saved, false otherwise
     */
    public static Boolean saveImageFileScaled(String path, byte[] data, int width, int height, int factor) {
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            Bitmap bitmap = Bitmap.createScaledBitmap(createBitmap(data, width, height), width / factor, height / factor, true);
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            HSMLog.e(e);
            return false;
        }
    }

    /**
     * Converts a gray-scale image region to an Android ARGB color palette.
     */
    private static int[] convertGrayToArgb(byte[] data, int rowStride, int top, int left, int width,
                                           int height) {
        // One ARGB int per output pixel. For very large regions, width * height can overflow int.
        int[] outputPixels = new int[width * height];

        int grey;
        // Index of the region's top-left byte in a row-major source. With top 2, rowStride 640 and
        // left 10, it is 1290. data must hold at least (top+height-1)*rowStride+left+width bytes.
        int inputOffset = top * rowStride + left;

        for (int y = 0; y < height; y++) {
            int outputOffset = y * width;
            for (int x = 0; x < width; x++) {
                // & 0xff turns the signed byte into 0..255, so byte 0x80 gives 128 instead of
                // -128.
                grey = data[inputOffset + x] & 0xff;
                // Multiplying by 0x010101 copies grey into R, G and B, and 0xFF000000 sets full
                // alpha; grey 128 gives 0xFF808080.
                outputPixels[outputOffset + x] = 0xFF000000 | (grey * 0x00010101);
            }
            // Steps by the source stride, not width, so padded source rows still land on the next
            // row's left edge.
            inputOffset += rowStride;
        }

        return outputPixels;
    }

}

package com.mellavel;

import android.graphics.Bitmap;

/***
 * A collection of image utilities
 */

public final class ImageUtils {

    public static Bitmap createBitmap(byte[] data, int width, int height) {
        throw new Error("Unresolved compilation problems: \n\tThe method a(byte[], int, int) in the type c is not applicable for the arguments (byte[], int, int, int, int, int)\n\tThe method setPixels(int[], int, int, int, int, int, int) in the type Bitmap is not applicable for the arguments (byte[], int, int, int, int, int, int)\n");
    }

    public static Boolean saveImageFile(String path, byte[] data, int width, int height) {
        throw new Error("Unresolved compilation problems: \n\tType mismatch: cannot convert from File to String\n\tThe method exists() is undefined for the type String\n\tThe method delete() is undefined for the type String\n\tThe method createNewFile() is undefined for the type String\n\tType mismatch: cannot convert from Bitmap to byte[]\n\tType mismatch: cannot convert from FileOutputStream to String\n\tCannot invoke compress(Bitmap.CompressFormat, int, String) on the array type byte[]\n\tThe method flush() is undefined for the type String\n\tThe method close() is undefined for the type String\n");
    }

    public static Boolean saveImageFileScaled(String path, byte[] data, int width, int height, int factor) {
        throw new Error("Unresolved compilation problems: \n\tType mismatch: cannot convert from File to String\n\tThe method exists() is undefined for the type String\n\tThe method delete() is undefined for the type String\n\tThe method createNewFile() is undefined for the type String\n\tType mismatch: cannot convert from Bitmap to byte[]\n\tType mismatch: cannot convert from FileOutputStream to String\n\tCannot invoke compress(Bitmap.CompressFormat, int, String) on the array type byte[]\n\tThe method flush() is undefined for the type String\n\tThe method close() is undefined for the type String\n");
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
        int input_offset = top * rowStride + left;

        for (int y = 0; y < height; y++) {
            int outputOffset = y * width;
            for (int x = 0; x < width; x++) {
                // & 0xff turns the signed byte into 0..255, so byte 0x80 gives 128 instead of
                // -128.
                grey = data[input_offset + x] & 0xff;
                // Multiplying by 0x010101 copies grey into R, G and B, and 0xFF000000 sets full
                // alpha; grey 128 gives 0xFF808080.
                outputPixels[outputOffset + x] = 0xFF000000 | (grey * 0x00010101);
            }
            // Steps by the source stride, not width, so padded source rows still land on the next
            // row's left edge.
            input_offset += rowStride;
        }

        return outputPixels;
    }

}

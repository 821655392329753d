package com.honeywell.barcode;

import android.graphics.Bitmap;
import android.os.Environment;

import com.honeywell.misc.HSMLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * <div class="en">
 * Helper class for image processing and manipulation of frame data.
 * </div>
 */
public final class BarcodeImages
{
	/**
	 * <div class="en">
	 * Crops the frame to the given bounds and encodes it as JPEG.
	 * </div>
	 * @param frameData <div class="en">The frame data byte array.</div>
	 * @param width <div class="en">The width of the frame.</div>
	 * @param height <div class="en">The height of the frame.</div>
	 * @param bounds <div class="en">
	 * The bounds used to crop and save the image as a JPEG byte array.</div>
	 * @return <div class="en"> The JPEG image.</div>
	 */
	public static byte[] cropToJpegBytes(byte[] frameData, int width, int height, BarcodeBounds bounds)
	{
		// The crop uses the axis-aligned box around the four corners, so a rotated quadrilateral
		// is cropped to its enclosing rectangle. Any exception is logged and gives null.
		try
		{
			// get all the points
			int myLeft = Math.min(Math.min(Math.min(bounds.getTopLeft().x, bounds.getTopRight().x), bounds.getBottomRight().x), bounds.getBottomLeft().x);
			int myRight = Math.max(Math.max(Math.max(bounds.getTopLeft().x, bounds.getTopRight().x), bounds.getBottomRight().x), bounds.getBottomLeft().x);
			int myTop = Math.min(Math.min(Math.min(bounds.getTopLeft().y, bounds.getTopRight().y), bounds.getBottomRight().y), bounds.getBottomLeft().y);
			int myBottom = Math.max(Math.max(Math.max(bounds.getTopLeft().y, bounds.getTopRight().y), bounds.getBottomRight().y), bounds.getBottomLeft().y);
			// crop the bounds (they must be within the dimensions of the frame data)
			myLeft = Math.max(myLeft, 0);
			// Right and bottom are exclusive edges, so they clamp to width and height rather than
			// width - 1 and height - 1.
			myRight = Math.min(myRight, width);
			myTop = Math.max(myTop, 0);
			myBottom = Math.min(myBottom, height);
			// size of the cropped image
			int w = myRight - myLeft;
			// If the bounds lie wholly outside the frame, w or h is zero or negative, the array or
			// bitmap allocation throws, and the method returns null.
			int h = myBottom - myTop;
			// convert frameData to rgb
			int[] pixels = toArgbPixels(frameData, width, myTop, myLeft, w, h);
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bmp.setPixels(pixels, 0, w, 0, 0, w, h);
			// convert to byte array
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			stream.flush();
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still works
            // afterwards.
            stream.close();
            byte[] byteArray = stream.toByteArray();
			// The pixels are already encoded into byteArray, so the bitmap is no longer needed
			// here.
			bmp.recycle();
			// return the byte array of bytes to be written to a file by the caller
			return byteArray;
		}
		catch (Exception ex)
		{
			HSMLog.e(ex);
			return null;
		}
	}
	
	/**
	 * <div class="en">
	 * Converts the byte array to an image bitmap.
	 * </div>
	 * @param frameData <div class="en">The frame data byte array.</div>
	 * @param width <div class="en">The width of the frame.</div>
	 * @param height <div class="en">The height of the frame.</div>
	 * @return <div class="en">The bitmap image.</div>
	 */
	public static Bitmap toBitmap(byte[] frameData, int width, int height)
	{
		// The region is the whole frame, so only the first width * height bytes, the luminance
		// plane, are read. The caller owns the returned bitmap; it is not recycled here.
		try
		{
			// convert frameData to rgb
			int[] pixels = toArgbPixels(frameData, width, 0, 0, width, height);
			Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bmp.setPixels(pixels, 0, width, 0, 0, width, height);
			return bmp;
		}
		catch (Exception ex)
		{
			HSMLog.e(ex);
			return null;
		}
	}
	
	/**
	 * <div class="en">
	 * Saves the byte array to a PNG image.
	 * </div>
	 * @param fileName <div class="en">The file name.</div>
	 * @param frameData <div class="en">The frame data byte array.</div>
	 * @param width <div class="en">The width of the frame.</div>
	 * @param height <div class="en">The height of the frame.</div>
	 * @return <div class="en">true if save was successful, false otherwise.</div>
	 */
	public static Boolean saveBitmapPng(String fileName, byte[] frameData, int width, int height)
	{
		try
		{
			// The name is resolved against the external storage directory, and an existing file is
			// replaced.
			File file = new File(Environment.getExternalStorageDirectory(), fileName);
			if (file.exists())
			{
				file.delete();
			}
			file.createNewFile();
			// If toBitmap fails it returns null, the compress call then throws, the stream is
			// closed, and the method returns false.
			Bitmap bmp = BarcodeImages.toBitmap(frameData, width, height);
			try (OutputStream fos = new FileOutputStream(file))
			{
				// PNG is lossless, so Bitmap.compress ignores the quality value here.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			}
			return true;
		}
		catch (Exception ex)
		{
			HSMLog.e(ex);
			return false;
		}
	}
	
	/**
	 * <div class="en">
	 * Saves the byte array to a JPEG image.
	 * </div>
	 * @param fileName <div class="en">The file name.</div>
	 * @param frameData <div class="en">The frame data byte array.</div>
	 * @param width <div class="en">The width of the frame.</div>
	 * @param height <div class="en">The height of the frame.</div>
	 * @param quality <div class="en">The quality of the saved image.</div>
	 * @return <div class="en">true if save was successful, false otherwise.</div>
	 */
	public static Boolean saveBitmapJpeg(String fileName, byte[] frameData, int width, int height, int quality)
	{
		try
		{
			File file = new File(Environment.getExternalStorageDirectory(), fileName);
			if (file.exists())
			{
				file.delete();
			}
			file.createNewFile();
			Bitmap bmp = BarcodeImages.toBitmap(frameData, width, height);
			try (OutputStream fos = new FileOutputStream(file))
			{
				// quality goes straight to Bitmap.compress, which expects 0 to 100.
				bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
				fos.flush();
			}
			return true;
		}
		catch (Exception ex)
		{
			HSMLog.e(ex);
			return false;
		}
	}
	
	/**
	 * <div class="en">
	 * Saves the byte array to a file.
	 * </div>
	 * @param fileName <div class="en">The file name.</div>
	 * @param frameData <div class="en">The frame data byte array.</div>
	 * @return <div class="en">true if save was successful, false otherwise.</div>
	 */
	public static Boolean saveRawBytes(String fileName, byte[] frameData)
	{
		try
		{
			File file = new File(Environment.getExternalStorageDirectory(), fileName);
			if (file.exists())
			{
				file.delete();
			}
			file.createNewFile();
			try (OutputStream fos = new FileOutputStream(file))
			{
				// The bytes are written unchanged, with no width or height header.
				fos.write(frameData);
				fos.flush();
			}
			return true;
		}
		catch (Exception ex)
		{
			HSMLog.e(ex);
			return false;
		}
	}
	
	/**
	 * <div class="en">
	 * Converts the luminance bytes of a region of the frame to grayscale ARGB pixels.
	 * </div>
	 * @param frameData <div class="en">The frame data byte array.</div>
	 * @param width <div class="en">The width of the frame.</div>
	 * @param top <div class="en">The topmost row of the region.</div>
	 * @param left <div class="en">The leftmost column of the region.</div>
	 * @param w <div class="en">The cropped width of the bitmap.</div>
	 * @param h <div class="en">The cropped height of the bitmap.</div>
	 * @return <div class="en">The ARGB formatted int array.</div>
	 */
	private static int[] toArgbPixels(byte[] frameData, int width, int top, int left, int w, int h)
	{
		// One output int per pixel of the w by h region.
		int[] pixels = new int[w * h];
		// Start at the region's top-left byte; e.g. width 640, top 10, left 20 gives index 6420.
		// frameData must hold at least (top + h - 1) * width + left + w bytes.
		int index = top * width + left;
		for (int row = 0; row < h; row++)
		{
			int offset = row * w;
			// 65793 is 0x010101, so the luminance lands in the red, green and blue bytes; e.g.
			// 0x80 becomes 0xff808080. The & 0xFF keeps bytes above 127 from sign-extending.
			for (int col = 0; col < w; col++)
			{
				// replicate the luminance into red, green and blue
				pixels[offset + col] = 0xff000000 | (frameData[index + col] & 0xFF) * 65793;
			}
			// Advance by the full frame width, not w, to reach the same column in the next row.
			index += width;
		}
		// return the int array
		return pixels;
	}
}

package com.honeywell.plugins;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

import com.honeywell.barcode.BarcodeBounds;
import com.honeywell.barcode.ResourceHelper;
import com.honeywell.camera.CameraController;
import com.honeywell.misc.HSMLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Contains various functions that expose functionality often useful when writing SwiftPlugin extensions.
 */
public class SwiftPluginHelper {
	
	private static MediaPlayer beepPlayer;
	private static Paint aimerPaint;
	
	/**
	 * Calculates the centroid of a barcodes bounds.
	 * 
	 * Returns a point. 
	 * 
	 * @param bounds the barcode's bounds as given to the developer during a successful decode
	 * @return the barcode's centroid corresponding to its bounds
	 */
	public static Point getBarcodeCentroid(BarcodeBounds bounds) {
		// Plain average of the four corners, truncated. X corners 10, 31, 10, 31 give 82 / 4 = 20.
		Point bl = bounds.getBottomLeft(), br = bounds.getBottomRight(), tl = bounds.getTopLeft(), tr = bounds.getTopRight();
		Point c = new Point(); // centroid point
		c.x = bl.x + br.x + tl.x + tr.x;
		c.y = bl.y + br.y + tl.y + tr.y;
		c.x /= 4;
		c.y /= 4;
		return c;
	}
	
	/**
	 * Returns an Android Bitmap objecting read from a URL connection stream.
	 * Be sure to have added INTERNET permission to your application! 'android.permission.INTERNET'
	 * 
	 * @param url
	 * @see HttpURLConnection
	 * @return Bitmap object or null on error
	 */
	public static Bitmap getBitmapFromURL(String url){
	    // Connects on the calling thread. An IOException is logged and yields null, and a stream
	    // that is not an image also yields null.
	    try {
	        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();          
	        connection.setDoInput(true);
	        connection.connect();
	        try (InputStream input = connection.getInputStream()) {
	            return BitmapFactory.decodeStream(input);
	        } finally {
	            connection.disconnect();
	        }
	    } catch (IOException e) {
	    	HSMLog.e(e);
	        return null;
	    }
	}
	
	/**
	 * Loads a PNG from the /raw resource directory as a Bitmap.
	 * 
	 * @param context - the context calling the function
	 * @param res - name of the resource (file name)
	 * @return the decoded bitmap objec
	 */
	public static Bitmap loadImageFromResourceRaw(Context context, String res) {
		return loadImageFromResource(context, "raw", res);
	}
	
	/**
	 * Loads a PNG from the /drawable resource directory as a Bitmap.
	 * 
	 * @param context - the context calling the function
	 * @param res - name of the resource (file name)
	 * @return the decoded bitmap objec
	 */
	public static Bitmap loadImageFromResourceDrawable(Context context, String res) {
		return loadImageFromResource(context, "drawable", res);
	}
	
	private static Bitmap loadImageFromResource(Context context, String folder, String res) {
		try {
			Uri uri = Uri.parse("android.resource://"+context.getPackageName()+"/"+folder+"/"+res);
			ContentResolver resolver = context.getContentResolver();
			try (InputStream input = resolver.openInputStream(uri)) {
				return BitmapFactory.decodeStream(input, null, null);
			}
		} catch (IOException e) {
			HSMLog.e(e);
		}
		return null;
	}
	
	/**
	 * Plays the barcode 'beep' sound from the raw resource named 'hsm_beep'.
	 * 
	 * @param context the context calling the function
	 */
	public static void beep(Context context){
		try {
			// The player is created once and reused for every beep.
			if (beepPlayer == null){
				// If creation fails, the following call throws and is only logged, so no sound
				// plays and creation is retried on the next beep.
				beepPlayer = MediaPlayer.create(context, ResourceHelper.getResourceId(context, "raw", "hsm_beep"));
				beepPlayer.setLooping(false);
			}
			// Rewinding a beep still in progress makes rapid repeated calls each restart the sound
			// from the beginning.
			if (beepPlayer.isPlaying()){
				beepPlayer.pause();
				beepPlayer.seekTo(0);
			}
			beepPlayer.start();
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
	
	/**
	 * Draws a + shaped aimer at the desired location.
	 * 
	 * @param canvas - the canvas to draw the aimer upon
	 * @param x - location aimer should be placed on the x-axis
	 * @param y - location aimer should be placed on the y-axis
	 * @param size - size that the + shaped aimer should be
	 */
	public static void drawAimer(Canvas canvas, int x, int y, int size){
		// The default paint is built once and shared by all calls.
		if(aimerPaint == null){
			aimerPaint = new Paint();
			aimerPaint.setStyle(Style.FILL_AND_STROKE);
			aimerPaint.setColor(Color.RED);
			aimerPaint.setStrokeWidth(5);
			aimerPaint.setMaskFilter(new BlurMaskFilter(7, Blur.SOLID));
		}
		drawAimer(canvas, x, y, size, aimerPaint);
	}
	
	/**
	 * Draws a + shaped aimer at the desired location.
	 * 
	 * @param canvas - the canvas to draw the aimer upon
	 * @param x - location aimer should be placed on the x-axis
	 * @param y - location aimer should be placed on the y-axis
	 * @param size - size that the + shaped aimer should be
	 * @param paint - a custom paint object if not desired to use the default paint
	 */
	public static void drawAimer(Canvas canvas, int x, int y, int size, Paint paint){
		// Each arm extends size pixels on both sides, so size 72 draws a 144 px cross.
		canvas.drawLine(x-size, y, x+size ,y, paint);
		canvas.drawLine(x, y-size, x, y+size, paint);
	}
	
	/**
	 * Gets the relative screen rotation of the camera based on its hardware orientation and the phones current hardware orientation.
	 * 
	 * @param context - the context calling the function
	 * @return the current rotation of the screen in degrees. 0, 90, 180 or 270.
	 */
	public static int getScreenRotation(Context context){
		// First map the display's rotation constant to degrees.
		int rotation = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			rotation = 0; // portait standard
			break;
		case Surface.ROTATION_90:
			rotation = 90; // landscape left
			break;
		case Surface.ROTATION_180:
			rotation = 180; // portrait upside down
			break;
		case Surface.ROTATION_270:
			rotation = 270; // landscape right <- normally
			break;
		default:
			rotation = 0;
			break;
		}
		// Then combine with the camera sensor's mounting. The front camera is mirrored, hence the
		// extra 360 - r step. Example: a back sensor at 90 with the display at 90 gives 0. A front
		// sensor at 270 with the display at 0 gives 90.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){ // try getting specific rotation on api level 9 and above
			int id = CameraController.getInstance(context).getCameraId();
			CameraInfo info = new CameraInfo();
		    Camera.getCameraInfo(id, info);
			if(info.facing == CameraInfo.CAMERA_FACING_FRONT){
		          rotation = (info.orientation + rotation) % 360; // front
		          rotation = (360 - rotation) % 360;
		    }else{ // back
		          // Adding 360 keeps the operand non-negative, since Java % keeps the dividend's
		          // sign.
		          rotation = (info.orientation - rotation + 360) % 360;
		    }
		}else{
			// Below API level 9, a back sensor mounted at 90 degrees is assumed.
			rotation = (90 - rotation + 360) % 360;
		}
		return rotation;
	}
	
	/**
	 * Converts a point from screen coordinates to image coordinates.
	 * These coordinates correspond to pixels from the raw image buffer passed to onImage.
	 * 
	 * @param srcPoint
	 * @param viewWidth
	 * @param viewHeight
	 * @param imageWidth
	 * @param imageHeight
	 * @param screenRotation
	 * @return x and y point relative to the original image pixels
	 */
	public static Point convertScreenToImage(Point srcPoint, int viewWidth,  int viewHeight,  int imageWidth, int imageHeight, int screenRotation){
		// Rotations other than 0, 90, 180 and 270 leave the point at (0, 0).
		Point newPoint = new Point();
		if(screenRotation == 0){ // scale from portrait view to portrait image
			newPoint.x = (int) ((srcPoint.x/(float)viewWidth)*imageWidth);
			newPoint.y = (int) ((srcPoint.y/(float)viewHeight)*imageHeight);
		} else if(screenRotation == 90){ // scale from portrait view to landscape image
			// Example: view 1080x1920, image 1920x1080, touch (270, 480) maps to image (480, 810).
			newPoint.x = (int) ((srcPoint.y/(float)viewHeight)*imageWidth);
			newPoint.y = (int) (((viewWidth-srcPoint.x)/(float)viewWidth)*imageHeight);
			
		} else if(screenRotation == 180){ // scale from portrait view to portrait (upside down) image
			newPoint.x = (int) (((viewWidth-srcPoint.x)/(float)viewWidth)*imageWidth);
			newPoint.y = (int) (((viewHeight-srcPoint.y)/(float)viewHeight)*imageHeight);
		} else if(screenRotation == 270){ // scale from portrait view to landscape (inverted) image
			newPoint.x = (int) (((viewHeight-srcPoint.y)/(float)viewHeight)*imageWidth);
			newPoint.y = (int) ((srcPoint.x/(float)viewWidth)*imageHeight);
		}
		return newPoint;
	}
	
	/**
	 * Gets the centroid of a barcode given the barcode's bounds in an image pixel coordinate system.
	 * NOTE: To accurately calculate the centroid of the barcode, the screen (or aimer) must be in an identical size scale.
	 * 
	 * @param barcodeBounds
	 * @param screenWidth - the screen width during the initial capture of the image used in the decode
	 * @param screenHeight - the screen height during the initial capture of the image used in the decode
	 * @param screenRotation - the screen rotation during the initial capture of the image used in the decode
	 * @return the screen coordinate for where the barcodes centroid is located
	 */
	public static Point getBarcodeCentroidAsScreenCoords(BarcodeBounds barcodeBounds, int screenWidth, int screenHeight, int screenRotation){
		// Uses the original image size stored in the bounds, so the screen size and rotation must
		// be those at capture time.
		return imgCoordToViewCoord(getBarcodeCentroid(barcodeBounds), screenWidth, screenHeight, barcodeBounds.getOriginalImageWidth(), barcodeBounds.getOriginalImageHeight(), screenRotation);
	}
	
	/**
	 * Converts a point which is relative to the internal image pxiels returned from the buffer, and gets where that point would be located in the current layout of the view.
	 * The Point returned is an android point that can be used to draw onto the canvas as needed.
	 * 
	 * @param srcPoint
	 * @param viewWidth
	 * @param viewHeight
	 * @param imageWidth
	 * @param imageHeight
	 * @param screenRotation
	 * @return the translated point in screen coordinates space
	 */
	public static Point imgCoordToViewCoord(Point srcPoint, int viewWidth,  int viewHeight,  int imageWidth, int imageHeight, int screenRotation){
		// Inverse of convertScreenToImage up to truncation. At 90, image (480, 810) with the sizes
		// above maps back to (270, 480).
		Point newPoint = new Point();
		if(screenRotation == 0){ // scale from portrait view to portrait image
			newPoint.x = (int) ((srcPoint.x/(float)imageWidth)*viewWidth);
			newPoint.y = (int) ((srcPoint.y/(float)imageHeight)*viewHeight);
		} else if(screenRotation == 90){ // scale from portrait view to landscape image
			newPoint.x = (int) (((imageHeight-srcPoint.y)/(float)imageHeight)*viewWidth);
			newPoint.y = (int) ((srcPoint.x/(float)imageWidth)*viewHeight);
			
		} else if(screenRotation == 180){ // scale from portrait view to portrait (upside down) image
			newPoint.x = (int) (((imageWidth-srcPoint.x)/(float)imageWidth)*viewWidth);
			newPoint.y = (int) (((imageHeight-srcPoint.y)/(float)imageHeight)*viewHeight);
		} else if(screenRotation == 270){ // scale from portrait view to landscape (inverted) image
			newPoint.x = (int) ((srcPoint.y/(float)imageHeight)*viewWidth);
			newPoint.y = (int) (((imageWidth-srcPoint.x)/(float)imageWidth)*viewHeight);
		}
		return newPoint;
	}
}

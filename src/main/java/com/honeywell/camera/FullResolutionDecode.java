/*
 * Takes one still photo from the shared camera and decodes barcodes from it, instead of from
 * preview frames. scanBarcode stores the context, sets the zoom and requests a picture with the
 * JPEG callback only. That callback turns the photo into one grey byte per pixel, saves it,
 * decodes it, passes the results or a failure to the plugins, and then restarts the preview.
 */
package com.honeywell.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.widget.Toast;

import com.honeywell.barcode.DecodeManager;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.barcode.ImageUtils;
import com.honeywell.plugins.PluginManager;

import java.nio.ByteBuffer;

public class FullResolutionDecode{
	/**
	 * Set by scanBarcode and read by both callbacks for toasts and manager lookups, so scanBarcode
	 * must run before any picture callback fires.
	 */
	static Context context;
	/**
	 * Handed to the camera in scanBarcode; the RAW callback decodes this buffer, not the data
	 * argument it receives.
	 */
	static byte[] callbackBuffer = new byte[5038848];
	static Camera.PictureCallback myPictureCallback_RAW = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera arg1) {
			Toast.makeText(context,"On RAW length = "+ (data==null?"null":data.length), Toast.LENGTH_SHORT).show();
			HSMDecodeResult[] results = DecodeManager.getInstance(context).decode(callbackBuffer, 2528, 1856);
			if (results.length > 0)
            {
                //Pass the decode results to the plugins
                PluginManager.onDecode(results);
            } else
            {
       		   PluginManager.onDecodeFailed();
            }
			// The camera stops its preview after taking a picture, so it is restarted here to
			// resume preview scanning.
			CameraManager.getInstance(context).getCamera().startPreview();
			
		}
	};

	static Camera.PictureCallback myPictureCallback_JPG = new Camera.PictureCallback() {
		 @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
		@Override
		public void onPictureTaken(byte[] data, Camera arg1) {
			Bitmap bm =  BitmapFactory.decodeByteArray(data, 0, data.length);
			
			Toast.makeText(context,"On BMP length = "+ bm.getByteCount() +" "+bm.getWidth()+","+bm.getHeight(), Toast.LENGTH_LONG).show();
			
			ByteBuffer buffer = ByteBuffer.allocate(bm.getByteCount());
			bm.copyPixelsToBuffer(buffer);
			
			byte[] byteArrayFull = buffer.array();
			// The output has one byte per pixel while the ARGB source has four, so index advances
			// by 4; for a 4x3 bitmap, 48 source bytes give 12 grey bytes.
			byte[] byteArray = new byte[bm.getWidth() * bm.getHeight()];
			
			double Y;
			int i=0;
	    	int index=0;
	    	while(i<byteArray.length){
	    		// Weights the unsigned red, green and blue bytes (offsets 0, 1 and 2) of each 4-byte
	    		// pixel with the Rec. 709 luma coefficients. The result is truncated to one byte per pixel.
	    		Y = 0.2126 * (byteArrayFull[index] & 0xFF) + 0.7152 * (byteArrayFull[index+1] & 0xFF) + 0.0722 * (byteArrayFull[index+2] & 0xFF);
	    		byteArray[i] = (byte)Y;
	    		i++;
	    		index+=4;
	    	}
	    	
	    	ImageUtils.SaveRawImage("rawBMP.bmp", byteArray);
	    	
			HSMDecodeResult[] results = DecodeManager.getInstance(context).decode(byteArray, bm.getWidth(), bm.getHeight());
			if (results.length > 0)
            {
                //Pass the decode results to the plugins
                PluginManager.onDecode(results); 
            } else
            {
       		   PluginManager.onDecodeFailed();
            }
			CameraManager.getInstance(context).getCamera().startPreview();
			
		}
	};

	public static void scanBarcode(Context ctx){
		context = ctx;
		Camera.Parameters params = CameraManager.getInstance(ctx).getCamera().getParameters();
		// Uses zoom level 15, or the camera's maximum if that is lower; a maximum of 10 gives 10.
		params.setZoom(Math.min(15, params.getMaxZoom()));
		CameraManager.getInstance(ctx).getCamera().setParameters(params);
		
		CameraManager.getInstance(ctx).getCamera().addCallbackBuffer(callbackBuffer);
		// Only the JPEG callback is passed, so the RAW callback is not invoked by this call.
		CameraManager.getInstance(ctx).getCamera().takePicture(null, null,myPictureCallback_JPG);
	}
}

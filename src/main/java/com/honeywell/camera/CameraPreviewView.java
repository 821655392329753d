package com.honeywell.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.honeywell.barcode.DecodeManager;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.PluginManager;

import java.nio.ByteBuffer;

/**
 * <div class="en">
 * This class is a SurfaceView implementation that displays a 
 * live feed from the device camera and dispatches the data 
 * to a plugin that requires surface updates.
 * </div>
 */
public final class CameraPreviewView extends SurfaceView implements Camera.PictureCallback, SurfaceHolder.Callback
{
	/** Used to determine preview state. */
	Boolean previewing = false;
	/** The focus counter. */
    private int focusCounter = 1;
	/** The {@link CameraController} object. */
    CameraController controller = null;
	/** The {@link DecodeManager} object. */
    private DecodeManager decoder = null;
	/** The context of the application. */
    Context context = null;
	/** The preview callback for the camera. */
    Camera.PreviewCallback previewCallback = new PreviewFrameCallback(this);
	/** The error callback for the camera. */
    Camera.ErrorCallback errorCallback = new CameraErrorCallback(this);
	
	/**
	 * Creates a new SurfaceView implementation that will display live images from the camera and decode windows.
	 * @param context The context of the application.
	 */
    public CameraPreviewView(Context context)
	{
		super(context);
		HSMLog.trace();
		try
		{
			this.context = context;
			controller = CameraController.getInstance(context);
			this.decoder = DecodeManager.getInstance(context);
			// When keepOpen is false, surfaceDestroyed closes the camera, so it is reopened here.
			// openCamera does nothing if the camera is already open.
			if (!controller.keepOpen)
			{
				controller.openCamera();
			}
			SurfaceHolder holder = getHolder();
			holder.addCallback(this);
			// Push buffers are required for camera preview before API 11; later versions ignore
			// the setting.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		catch (Exception ex)
		{
			HSMLog.e(ex);
		}
	}
	
	/**
	 * Updates the camera display orientation when the surface changes.
	 */
    @Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		HSMLog.trace();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Runs on every surface change, so rotating the device updates the camera display
		// orientation.
		controller.setDisplayRotation(windowManager.getDefaultDisplay().getRotation());
	}
	
	/**
	 * Starts the preview and the plugins and assigns the preview callback.
	 */
    @Override
	public final void surfaceCreated(SurfaceHolder holder)
	{
		HSMLog.trace();
		try
		{
			// The buffer is queued before the callback is set. With setPreviewCallbackWithBuffer,
			// frames arrive only while a queued buffer is available, and PreviewFrameCallback
			// re-queues it after each frame.
			if (startPreview(holder))
			{
				PluginManager.startAll();

				// Assign the buffer to hold the frame data
                controller.getCamera().addCallbackBuffer(controller.frameBuffer);

				// For each preview display, assign a preview callback now
				controller.getCamera().setPreviewCallbackWithBuffer(previewCallback);
			}
		}
		catch (Exception ex)
		{
			HSMLog.e(ex);
		}
	}
	
	/**
	 * Stops all preview plugins and the camera preview.
	 */
    @Override
	public final void surfaceDestroyed(SurfaceHolder holder)
	{
		HSMLog.trace();
		try
		{
			// Stop all plugins that require preview
			PluginManager.stopAll();

			if (controller.isOpened())
			{
				controller.triggerFocus();

				// stopPreview is skipped when Build.MODEL is exactly "C771".
				if (!Build.MODEL.equals("C771"))
					controller.getCamera().stopPreview();

				if (!controller.keepOpen)
				{
					controller.closeCamera();
				}
			}
			// Clearing previewing stops PreviewFrameCallback from decoding and from re-queuing the
			// buffer.
			previewing = false;
		}
		catch (Exception ex)
		{
			HSMLog.e(ex);
		}
	}
	
	/**
	 * Called when the live preview stops and a JPEG is returned.
	 */
    @Override
	public final void onPictureTaken(byte[] bytes, Camera camera)
	{
		// Create a Bitmap
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// Assumes 4 bytes per pixel, as BitmapFactory decodes to ARGB_8888 by default.
		ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(buffer);
		byte[] pixels = buffer.array();
		// take one channel byte of every 4-byte pixel
		byte[] luminance = new byte[bitmap.getWidth() * bitmap.getHeight()];
		// Byte 2 of every 4-byte pixel is taken; pixel i reads pixels[4 * i + 2].
		for (int i = 0, index = 2; i < luminance.length; i++, index = index + 4)
		{
			luminance[i] = pixels[index];
		}
		// Taking a picture stops the preview, so it has to be started again after the decode.
		decodeFrame(luminance, bitmap.getWidth(), bitmap.getHeight());
		// restart preview
		camera.startPreview();
	}
	
	/**
	 * Starts streaming images from the camera.
	 * @param holder the Surface holder for callbacks.
	 */
    private Boolean startPreview(SurfaceHolder holder)
	{
		HSMLog.trace();
		try
		{
			// Set before starting, because PreviewFrameCallback drops frames while previewing is
			// false.
			previewing = true;
			// Set to view
			controller.getCamera().setErrorCallback(errorCallback);
			controller.getCamera().setPreviewDisplay(holder);
			controller.setPictureCallback(this);
			controller.getCamera().startPreview();
			return true;
		}
		catch (Exception ex)
		{
			HSMLog.e(ex);
			return false;
		}
	}
	
	/**
	 * Triggers an auto focus after several frames without a decoded barcode.
	 * @param barcodeWasFound Pass in true if a barcode was found, which resets the focus counter.
	 */
    private void tickAutoFocus(boolean barcodeWasFound)
	{
		try
		{
			if (previewing && controller.autoFocusSupported)
			{
				// The counter resets while decoding is disabled or after a hit, and counts only
				// failed frames. Focus is therefore triggered after 5 consecutive failed frames, and
				// the starting value 1 makes the first trigger come after 4.
				if (!decoder.isDecodingEnabled() || barcodeWasFound)
				{
					focusCounter = 0;
				}
				// Focus if a focus trigger has not been sent in the specified number of ticks.
				if (!barcodeWasFound && ++focusCounter >= 5)
				{
					focusCounter = 0;
					// null requests focus without a completion callback.
					this.controller.getCamera().autoFocus(null);
				}
			}
		}
		catch (Exception ex)
		{
			HSMLog.e(ex);
		}
	}
	
	/**
	 * Attempts to decode an image and dispatches the results or the failure to the plugins.
	 * @param frameData the data image to decode.
	 * @param width the width of the image frame.
	 * @param height the height of the image frame.
	 */
    final synchronized void decodeFrame(byte[] frameData, int width, int height)
	{
		// Synchronized because both the preview callback and onPictureTaken call it, so storing
		// the frame and decoding it happen under one lock.
		HSMLog.trace();
		try
		{
			// Stored first, so getLastFrame returns the frame these results come from.
			controller.setFrame(frameData, width, height);
			HSMDecodeResult[] results = decoder.decode(frameData, width, height);
			if (results.length > 0)
			{
				// Dispatch the decode results to the plugins
				PluginManager.dispatchDecode(results);
				tickAutoFocus(true);
			}
			else
			{
				// Notify the plugins that nothing was decoded
				PluginManager.dispatchDecodeFailed();
				tickAutoFocus(false);
			}
		}
		catch (Exception ex)
		{
			HSMLog.e(ex);
		}
	}
}

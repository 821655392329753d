package com.honeywell.camera;

import android.hardware.Camera;
import android.widget.Toast;

import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.PluginManager;

/**
 * <div class="en">
 * A class which dispatches preview frames to the scanner.
 * </div>
 */
final class PreviewFrameCallback implements Camera.PreviewCallback
{
	/** <div class="en">The {@link CameraPreviewView} reference.</div> */
	final CameraPreviewView cameraPreview;
	
	/**
	 * <div class="en">
	 * Constructs an instance of this class.
	 * </div>
	 * @param cameraPreview <div class="en">The camera preview object.</div>
	 */
	PreviewFrameCallback(CameraPreviewView cameraPreview)
	{
		this.cameraPreview = cameraPreview;
	}
	
	/**
	 * <div class="en">
	 * Dispatches the frames to the plugin manager and scanner's queue.
	 * </div>
	 * @param data <div class="en">The frame data in YCbCr format.</div>
	 * @param camera <div class="en">The camera object.</div>
	 */
	public final void onPreviewFrame(byte[] data, Camera camera)
	{
		HSMLog.trace();
		// Decode if previewing
		if (cameraPreview.previewing && data != null)
		{
			Camera.Size previewSize = cameraPreview.controller.getCamera().getParameters().getPreviewSize();
			int previewWidth = previewSize.width;
			int previewHeight = previewSize.height;
			// Only the luminance plane is counted, since that is all the decoder is given.
			int expectedSize = previewWidth * previewHeight;
			// An NV21 frame is width * height * 1.5 bytes, e.g. 1382400 for 1280x720. Data no
			// longer than the luminance plane alone (921600) means the set size does not match
			// what the camera delivers.
			if (data.length <= expectedSize)
			{
				String message = "Preview Size Is Not Valid!\r\nThe set preview size is "
						+ previewWidth + "x" + previewHeight + "\r\nThe image returned is "
						+ data.length + "bytes but should be at least " + expectedSize;
				Toast.makeText(cameraPreview.context, message, Toast.LENGTH_LONG).show();
				return;
			}
			else
			{
				// copy the specific frame data to to decode frame buffer
                byte[] localData  = new byte[expectedSize];

				// Copy only the correct frame size of bytes
				System.arraycopy(data, 0, localData, 0, expectedSize);
				
				// Dispatch the frame for decode
				cameraPreview.decodeFrame(localData, previewWidth, previewHeight);
				
				// Dispatch the frame for full frame processing
				PluginManager.dispatchImage(data, previewWidth, previewHeight);
			}
		}

        // Return the buffer to the camera for the next frame
		if (cameraPreview.previewing)
		{
			// The camera refills frameBuffer with the next frame. The decoder keeps its own copy,
			// while plugins were handed data itself, which gets overwritten.
			cameraPreview.controller.getCamera().addCallbackBuffer(cameraPreview.controller.frameBuffer);

		}
	}
}

package com.honeywell.camera;

import android.hardware.Camera;

import com.honeywell.misc.HSMLog;

/**
 * Set on the camera by CameraPreviewView.startPreview.
 */
final class CameraErrorCallback implements Camera.ErrorCallback
{
	final CameraPreviewView cameraPreview;
	
	CameraErrorCallback(CameraPreviewView cameraPreview)
	{
		this.cameraPreview = cameraPreview;
	}
	
	public final void onError(int error, Camera camera)
	{
		// Only CAMERA_ERROR_SERVER_DIED triggers a restart; all other codes are only logged.
		HSMLog.e("ERROR: " + error);
		// restart the camera when the camera service died
		if (error == Camera.CAMERA_ERROR_SERVER_DIED)
		{
			cameraPreview.controller.restartCamera();
		}
	}
}

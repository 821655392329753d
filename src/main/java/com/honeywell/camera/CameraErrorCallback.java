package com.honeywell.camera;

import android.hardware.Camera;

import com.honeywell.misc.HSMLog;

/**
 * Set on the camera by CameraPreviewView.startPreview.
 */
final class CameraErrorCallback implements android.hardware.Camera.ErrorCallback
{
	final CameraPreviewView cameraPreview;
	
	CameraErrorCallback(CameraPreviewView cameraPreview)
	{
		this.cameraPreview = cameraPreview;
	}
	
	public final void onError(int i, Camera camera)
	{
		// Only error 100, Camera.CAMERA_ERROR_SERVER_DIED, triggers a restart; all other codes are
		// only logged.
		HSMLog.e("ERROR: " + i);
		// restart the camera when the camera service died
		if (i == 100)
		{
			cameraPreview.controller.restartCamera();
		}
	}
}

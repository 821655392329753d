package com.honeywell.camera;

import android.content.Context;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;

/**
 * Static fields are shared with the picture callbacks, so capture() must set appContext before any
 * callback reads it.
 */
public final class CameraCapture {
    // Callback buffer handed to the camera before taking a picture
    static byte[] rawBuffer = new byte[5038848];
    static PictureCallback rawCallback = new RawPictureCallback();
    static PictureCallback bmpCallback = new BmpPictureCallback();

    static Context appContext = null;

    public static void capture(Context context) {
        appContext = context;

        Parameters cameraParameters = CameraController.getInstance(appContext).getCamera().getParameters();
        // Zoom 15, or the camera's maximum where that is lower (0 where it cannot zoom).
        cameraParameters.setZoom(Math.min(15, cameraParameters.getMaxZoom()));
        CameraController.getInstance(appContext).getCamera().setParameters(cameraParameters);
        CameraController.getInstance(appContext).getCamera().addCallbackBuffer(rawBuffer);
        // Only the JPEG slot has a callback, so BmpPictureCallback receives the compressed image.
        CameraController.getInstance(appContext).getCamera().takePicture(null, null, bmpCallback);
    }

}

/*
 * Decodes a fixed 2528 × 1856 luminance frame from CameraCapture.rawBuffer, dispatches the results
 * or a failure to plugins, and restarts the preview. The bytes the camera passes in are used only
 * to report their length.
 */
package com.honeywell.camera;

import android.hardware.Camera.PictureCallback;
import android.widget.Toast;

import com.honeywell.barcode.DecodeManager;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.plugins.PluginManager;

final class RawPictureCallback implements PictureCallback {

    @Override
    public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
        String length = "null";
        if (data != null) {
            length = ""+data.length;
        }
        Toast.makeText(CameraCapture.appContext, "On RAW length = " + length, Toast.LENGTH_SHORT).show();

        DecodeManager decodeManager = DecodeManager.getInstance(CameraCapture.appContext);
        // 2528 × 1856 = 4,691,968 bytes are read, which fits in the 5,038,848-byte buffer.
        HSMDecodeResult[] decodeResults = decodeManager.decode(CameraCapture.rawBuffer, 2528, 1856);

        if (decodeResults.length > 0) {
            PluginManager.dispatchDecode(decodeResults);
        } else {
            PluginManager.dispatchDecodeFailed();
        }

        CameraController.getInstance(CameraCapture.appContext).getCamera().startPreview();
    }
}

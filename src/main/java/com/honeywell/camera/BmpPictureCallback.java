/*
 * Reduces a captured picture to one luminance byte per pixel for the barcode decoder, saves that
 * frame, decodes it, dispatches the results or a failure to plugins, and restarts the preview.
 * CameraCapture registers it as the callback for the compressed picture.
 */
package com.honeywell.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera.PictureCallback;
import android.widget.Toast;

import com.honeywell.barcode.BarcodeImages;
import com.honeywell.barcode.DecodeManager;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.plugins.PluginManager;

import java.nio.ByteBuffer;

final class BmpPictureCallback implements PictureCallback {

    @Override
    public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

        Toast.makeText(CameraCapture.appContext, "On BMP length = " + bmp.getByteCount() + " " + bmp.getWidth() + "," + bmp.getHeight(),
                Toast.LENGTH_LONG).show();

        // The loop below reads four bytes per pixel from this copy and uses the first three as
        // red, green and blue.
        ByteBuffer buffer = ByteBuffer.allocate(bmp.getByteCount());
        bmp.copyPixelsToBuffer(buffer);
        byte[] bmpBytes = buffer.array();
        // One byte per pixel. For example, red 100, green 0 and blue 0 gives 100 × 0.2126 = 21.26,
        // which is stored as 21.
        byte[] rawBytes = new byte[bmp.getWidth() * bmp.getHeight()];

        // convert to luminance
        for (int i = 0, j = 0; i < rawBytes.length; i++, j += 4) {
            // Rec. 709 luma weights applied to the unsigned red, green and blue bytes of each pixel.
            rawBytes[i] = (byte) ((bmpBytes[j] & 0xFF) * 0.2126 + (bmpBytes[j + 1] & 0xFF) * 0.7152 + (bmpBytes[j + 2] & 0xFF) * 0.0722);
        }

        BarcodeImages.saveRawBytes("rawBMP.bmp", rawBytes);

        DecodeManager decodeManager = DecodeManager.getInstance(CameraCapture.appContext);
        HSMDecodeResult[] decodeResults = decodeManager.decode(rawBytes, bmp.getWidth(), bmp.getHeight());

        if (decodeResults.length > 0) {
            PluginManager.dispatchDecode(decodeResults);
        } else {
            PluginManager.dispatchDecodeFailed();
        }

        // Android stops the preview once a picture is taken, so it is restarted here.
        CameraController.getInstance(CameraCapture.appContext).getCamera().startPreview();
    }
}

/*
 * Exercises the decoder's camera paths. It covers a preview scan through the scanning activity,
 * repeated and wedge scans, frames with no barcode, and a listener removed mid-scan. It also
 * covers a full-resolution scan fed a JPEG picture, the last-image accessors and their saved
 * files, and flash, camera lifetime and front/rear switching. Every test relies on ScanHost for
 * the activity, decoder and teardown, and on the ShadowPictureCamera and ShadowDecodeManager
 * shadows for the picture and the licence flag.
 */
package com.honeywell.barcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.honeywell.camera.CameraController;
import com.honeywell.camera.HSMCameraPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import stubs.ShadowPictureCamera;

@RunWith(RobolectricTestRunner.class)
public class ScanningTest extends ScanHost {

    private static byte[] code128(String text) throws Exception {
        // Code 128 box at (100,150), 440 x 160, in a 640 x 480 white image.
        return draw(blank(640, 480), 640, BarcodeFormat.CODE_128, text, 100, 150, 440, 160);
    }

    @Test
    public void scanBarcodeThroughTheScanningActivity() throws Exception {
        licensedFor(Symbology.CODE128);
        // The listener is added before the scan, and the scanning activity is built only after
        // scanBarcode has left its intent.
        decoder.addResultListener(listener);
        decoder.scanBarcode();
        HSMCameraPreview preview = startScanActivity();

        // The decode runs inside the preview callback, so results can be asserted immediately
        // afterwards.
        deliver(code128("SCAN-4"));

        assertEquals(1, received.size());
        assertEquals("SCAN-4", received.get(0).getBarcodeData());
        assertEquals("CODE_128", received.get(0).getSymbology());
        // A successful decode both plays the beep and finishes the scanning activity.
        assertTrue(beeping());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void scanLockoutWedgeFailedDecodeAndLastListener() throws Exception {
        licensedFor(Symbology.CODE128);
        decoder.addResultListener(listener);
        decoder.scanBarcode();
        // A second scan right after the first starts no activity, so only one intent is found
        // below.
        decoder.scanBarcode();
        assertNotNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        // Waits before the next scan call, since a call made straight after an earlier one started
        // nothing.
        Thread.sleep(360);
        decoder.scanBarcodeScanWedge();
        // Peek leaves the wedge intent in place, so startScanActivity can still pop it.
        Intent wedge = Shadows.shadowOf(activity).peekNextStartedActivity();
        assertTrue((wedge.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        HSMCameraPreview preview = startScanActivity();

        // Frames with no barcode produce no result, the scanning activity stays open, and
        // autofocus is requested.
        for (int i = 0; i < 4; i++) {
            deliver(blank(640, 480));
        }
        assertTrue(received.isEmpty());
        assertFalse(preview.isFinishing());
        assertTrue(Shadows.shadowOf(decoder.getCamera()).hasRequestedAutoFocus());

        decoder.removeResultListener(listener);
        // With no listener left, even a frame holding a barcode neither reaches received nor
        // finishes the activity.
        deliver(code128("GONE"));
        assertTrue(received.isEmpty());
        assertFalse(preview.isFinishing());
    }

    @Test
    public void fullResolutionScanDecodesThePicture() throws Exception {
        licensedFor(Symbology.CODE128);
        decoder.addResultListener(listener);
        // The scan is driven through a component embedded in the app's own activity, with no
        // scanning activity involved.
        HSMDecodeComponent component = new HSMDecodeComponent(activity);
        activity.setContentView(component);
        showSurface(component);
        // black bars on green: only the red, green and blue bytes of each pixel give it its grey
        int[] pixels = new int[640 * 480];
        BarcodeImages.toBitmap(code128("FULL-RES"), 640, 480).getPixels(pixels, 0, 640, 0, 0, 640, 480);
        for (int i = 0; i < pixels.length; i++) {
            // White 0xFFFFFFFF becomes 0xFF00FF00, while black 0xFF000000 stays as it is.
            pixels[i] &= Color.GREEN;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, 640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        // This JPEG is the picture that the shadow camera returns when a full-resolution capture
        // is taken.
        ShadowPictureCamera.setPicture(jpeg.toByteArray());
        Camera.Parameters parameters = decoder.getCamera().getParameters();
        // Max zoom of 10; the assert below shows that the scan leaves the zoom at that maximum.
        parameters.set("max-zoom", 10);
        decoder.getCamera().setParameters(parameters);

        // Results are checked right after this call returns, so the capture and decode finish
        // within it.
        decoder.scanBarcodeFullResolution();

        assertEquals(10, decoder.getCamera().getParameters().getZoom());
        assertEquals(1, received.size());
        assertEquals("FULL-RES", received.get(0).getBarcodeData());
    }

    @Test
    public void lastImageAndItsFiles() throws Exception {
        assertNull(decoder.getLastImage());
        // Before any frame has been decoded, every save reports false.
        assertFalse(decoder.saveLastImageAsRaw("none.raw"));
        assertFalse(decoder.saveLastImageAsPng("none.png"));
        assertFalse(decoder.saveLastImageAsJpg("none.jpg", 90));

        licensedFor(Symbology.CODE128);
        decoder.addResultListener(listener);
        decoder.scanBarcode();
        startScanActivity();
        byte[] grey = code128("LAST");
        // Marks the first pixel so it can be traced: 77 is 0x4D, so the image and the PNG both
        // show opaque grey 0xFF4D4D4D there.
        grey[0] = 77;
        deliver(grey);

        Bitmap last = decoder.getLastImage();
        assertEquals(640, last.getWidth());
        assertEquals(480, last.getHeight());
        assertEquals(0xFF4D4D4D, last.getPixel(0, 0));
        BarcodeBounds bounds = received.get(0).getBarcodeBounds();
        Bitmap crop = decoder.getLastBarcodeImage(bounds);
        // Crop width is bottom right x minus top left x.
        assertEquals(bounds.getBottomRight().x - bounds.getTopLeft().x, crop.getWidth());
        // Corners outside the image are clamped: x from -9 to 700 becomes 0 to 640, and y from -9
        // to 100 becomes 0 to 100, giving a 640 x 100 crop.
        crop = decoder.getLastBarcodeImage(new BarcodeBounds(new int[] {-9, -9, 700, -9, -9, 100, 700, 100}, 640, 480));
        assertEquals(640, crop.getWidth());
        assertEquals(100, crop.getHeight());

        assertTrue(decoder.saveLastImageAsRaw("last.raw"));
        assertTrue(decoder.saveLastImageAsPng("last.png"));
        assertTrue(decoder.saveLastImageAsJpg("last.jpg", 90));
        // File names are relative to the external storage directory.
        File dir = Environment.getExternalStorageDirectory();
        assertEquals(77, Files.readAllBytes(new File(dir, "last.raw").toPath())[0]);
        byte[] png = Files.readAllBytes(new File(dir, "last.png").toPath());
        assertEquals(0xFF4D4D4D, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0));
        byte[] jpg = Files.readAllBytes(new File(dir, "last.jpg").toPath());
        // JPEG is lossy, so only its size is checked, not the marked pixel.
        assertEquals(480, BitmapFactory.decodeByteArray(jpg, 0, jpg.length).getHeight());
    }

    @Test
    public void cameraControl() {
        Camera camera = decoder.getCamera();
        assertNotNull(camera);
        Camera.Parameters parameters = camera.getParameters();
        int[] fps = new int[2];
        parameters.getPreviewFpsRange(fps);
        // The default preview range is 10 to 30 fps, expressed as fps times 1000, as the camera
        // API uses.
        assertArrayEquals(new int[] {10000, 30000}, fps);
        // Torch support has to be listed in the parameters and applied before toggleFlash can
        // switch the torch on.
        Shadows.shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        decoder.toggleFlash(true);
        assertTrue(decoder.isFlashToggled());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        decoder.toggleFlash(false);
        assertFalse(decoder.isFlashToggled());

        decoder.enableFlashOnDecode(true);
        assertTrue(decoder.isFlashOnDecodeEnabled());
        decoder.addResultListener(listener);
        decoder.scanBarcode();
        HSMCameraPreview preview = startScanActivity();
        // With flash on decode enabled, starting the scanning activity turns the flash on, and a
        // plugin result turns it back off.
        assertTrue(decoder.isFlashToggled());
        preview.onPluginResultFound();
        assertFalse(decoder.isFlashToggled());

        // Turning off keepCameraInitialized closes and releases the camera, and turning it back on
        // reopens it.
        decoder.keepCameraInitialized(false);
        assertFalse(CameraController.getInstance(activity).isOpened());
        assertTrue(Shadows.shadowOf(camera).isReleased());
        decoder.keepCameraInitialized(true);
        assertTrue(CameraController.getInstance(activity).isOpened());

        // The front camera must be registered before switching to it; the switch reopens the
        // camera with id 1.
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        decoder.setActiveCamera(ActiveCamera.FRONT_FACING);
        assertEquals(1, CameraController.getInstance(activity).getCameraId());
        assertEquals(1, ShadowPictureCamera.getLastOpenedCameraId());

        assertTrue(decoder.releaseCameraConnection());
        assertTrue(decoder.initCameraConnection());
        assertTrue(CameraController.getInstance(activity).isOpened());
        assertNotNull(decoder.getCamera());
    }
}

/*
 * Runs one barcode scan of an image file from start to finish under Robolectric. It registers a
 * back camera and builds an activity, then lets the decoder activate, enable symbologies and start
 * a scan. It builds the scanning activity from the intent that scan left and feeds it preview
 * frames made from the image. The listener added before the scan collects results, which are
 * printed after the frames are delivered. showSurface does the device's part of creating and
 * sizing the camera surface, and previewFrame turns the image into the NV21 layout that the
 * preview callback carries.
 */
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.barcode.HSMDecoder;
import com.honeywell.barcode.Symbology;
import com.honeywell.camera.HSMCameraPreview;
import com.honeywell.license.ActivationManager;
import com.honeywell.license.ActivationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The library's start: scans the barcodes of an image file the way an app does, with Robolectric
 * as the host. Run it with
 *
 *   mvn -B test -Dtest=ScanExample -Dexample.image=FILE -Dexample.key=KEY
 *
 * The app's part activates with the key, enables every symbology, adds a result listener and
 * starts a scan. The host's part is a device with a back camera, the scanning activity that the
 * scan starts, its camera surface, and preview frames made from the image (PNG or JPEG).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanExample {

    @Test
    public void scan() throws Exception {
        // With no image given, the run prints its usage and returns, so the test still passes when
        // run without properties.
        String image = System.getProperty("example.image", "");
        if (image.isEmpty()) {
            System.out.println("Give the image to scan with -Dexample.image=FILE (and the key with -Dexample.key=KEY).");
            return;
        }

        // The host: a device with a back camera, and the app's activity.
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Camera id 0 is registered as back-facing before the activity and decoder exist, in the
        // same order ScanHost uses.
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();

        // The app: activate, choose symbologies, listen for results and scan.
        HSMDecoder decoder = HSMDecoder.getInstance(app);
        // The activation result is only printed: a refused key does not stop the run, and the scan
        // goes ahead either way.
        ActivationResult activation = ActivationManager.activate(app, System.getProperty("example.key", ""));
        System.out.println("Activation: " + activation + " (" + ActivationManager.getLastErrorString(app) + ")");
        decoder.enableSymbology(Symbology.SYMS);
        List<HSMDecodeResult> found = new ArrayList<>();
        // Each call appends a whole batch, so found can gather results from more than one frame.
        decoder.addResultListener(results -> found.addAll(Arrays.asList(results)));
        decoder.scanBarcode();

        // The host: the scanning activity, its camera surface, and preview frames of the image.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        // getNextStartedActivity pops the intent that scanBarcode started, and setup() drives the
        // scanning activity through create, start and resume.
        HSMCameraPreview preview = Robolectric.buildActivity(HSMCameraPreview.class, intent).setup().get();
        // Walks the whole decor view, so a camera surface anywhere in the window is reached.
        showSurface(preview.getWindow().getDecorView());
        Camera camera = decoder.getCamera();
        // The frame is built at the camera's own preview size, so its byte layout matches what the
        // preview callback expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = previewFrame(image, size.width, size.height);
        // The same frame is sent at most three times, and sending stops as soon as the scanning
        // activity begins finishing, as it does after a successful decode.
        for (int i = 0; i < 3 && !preview.isFinishing(); i++) {
            // Robolectric's ShadowCamera runs the preview callback on the calling thread, so
            // results are already in found when the loop ends.
            Shadows.shadowOf(camera).invokePreviewCallback(frame);
        }

        for (HSMDecodeResult result : found) {
            System.out.println("Decoded " + result.getSymbology() + ": " + result.getBarcodeData());
        }
        if (found.isEmpty()) {
            System.out.println("Nothing was decoded.");
        }
        // Drops the decoder singleton; a later getInstance builds a new one.
        HSMDecoder.disposeInstance();
    }

    /** Creates and sizes each camera surface under the view, as the device does. */
    private static void showSurface(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            // Iterates over a copy, so a callback that adds or removes callbacks during
            // surfaceCreated does not disturb the loop.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
            // The surface is sized from the view's current width and height, whatever layout has
            // given it.
            holder.emitSurfaceChanged(PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showSurface(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The image scaled to the preview size as an NV21 frame: its luminance, then neutral colour. */
    private static byte[] previewFrame(String file, int width, int height) throws Exception {
        byte[] bytes = Files.readAllBytes(Paths.get(file));
        // The image is stretched to the preview size, and its aspect ratio is not kept. A file
        // that BitmapFactory cannot decode gives null here, and the scaling call then throws.
        Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), width, height, true);
        // NV21 uses one luminance byte per pixel plus half as many chroma bytes: 640 x 480 gives
        // 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Filling with 128 first leaves the chroma plane neutral, which makes the frame grey; the
        // loop then overwrites only the luminance bytes.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                // Weighted luminance with integer rounding down: white gives 255, and pure green
                // (0,255,0) gives 255*587/1000 = 149.
                frame[y * width + x] = (byte) ((Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000);
            }
        }
        return frame;
    }
}

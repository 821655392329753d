/*
 * Base fixture for the Robolectric tests. Before each test it registers a back camera, builds a
 * plain activity, takes that activity's decoder singleton and registers the beep sound. After each
 * test it disposes the decoder and resets every static value that the fixture or a test changed.
 * Subclasses start the scanning activity from the intent a scan call leaves, make its camera
 * surface appear, and push NV21 frames built from white luminance images with barcodes drawn in.
 * The listener field collects every result batch into received, which tests inspect right after
 * delivering a frame.
 */
package com.honeywell.barcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.honeywell.camera.CameraController;
import com.honeywell.camera.HSMCameraPreview;
import com.honeywell.plugins.SwiftPluginHelper;
import com.honeywell.plugins.decode.DecodeResultListener;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.ShadowDecodeManager;
import stubs.ShadowPictureCamera;

/**
 * Plays the app and the host for the tests: an activity with a back camera, the decoder it gets,
 * and grey images holding barcodes made with ZXing's encoder.
 */
public abstract class ScanHost {

    protected Activity activity;
    protected HSMDecoder decoder;
    /** What the app's result listener has received. */
    protected final List<HSMDecodeResult> received = new ArrayList<>();
    /**
     * JUnit builds a new instance for each test, so received always starts empty.
     */
    protected final DecodeResultListener listener = results -> received.addAll(Arrays.asList(results));

    @Before
    public void setUpHost() {
        // Only camera 0 exists by default; tests that need a front camera add id 1 themselves.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        decoder = HSMDecoder.getInstance(activity);
        registerBeep();
    }

    @After
    public void tearDownHost() {
        HSMDecoder.disposeInstance();
        // Clears the registered cameras, so ids added by one test cannot leak into the next one.
        ShadowCamera.clearCameraInfo();
        // Puts the licence flag back, so every test starts unlicensed.
        ShadowDecodeManager.setLicensed(false);
        ShadowPictureCamera.setPicture(null);
        // The beep player sits in a static field read by reflection, and it is stopped only when
        // it is currently playing.
        if (beeping()) {
            ((android.media.MediaPlayer) ReflectionHelpers.getStaticField(SwiftPluginHelper.class, "beepPlayer")).stop();
        }
    }

    /** Starts the scanning activity from the intent that the app started, and shows its surface. */
    protected HSMCameraPreview startScanActivity() {
        // This pops the started intent: a second call returns null unless another activity has
        // been started, which ScanningTest relies on.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        HSMCameraPreview preview = Robolectric.buildActivity(HSMCameraPreview.class, intent).setup().get();
        // Only the content view is searched, unlike ScanExample, which walks the whole decor view.
        showSurface(preview.findViewById(android.R.id.content));
        return preview;
    }

    /** The first view of the given type under the view, or null. */
    protected static <T extends View> T find(View view, Class<T> type) {
        // Depth-first: the view itself is checked before its children, and the first match wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lays the view out at the given size and draws it into a new bitmap. */
    protected static Bitmap drawn(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Layout must come first: a view that has not been laid out has zero size and draws
        // nothing.
        view.layout(0, 0, width, height);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** How many pixels of the bitmap's rows from top to bottom have the colour. */
    protected static int count(Bitmap bitmap, int color, int top, int bottom) {
        int count = 0;
        // Rows from top up to bottom minus one, across the full width. Colours compare as exact
        // ARGB ints, so alpha must match too.
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Plays the host's part for each camera surface under the view: the surface is created and sized. */
    protected static void showSurface(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            // Iterates over a copy, so callbacks that register or remove callbacks do not disturb
            // the loop.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
            // The surface is always reported as 480 x 640 portrait, whatever size the view has.
            holder.emitSurfaceChanged(PixelFormat.OPAQUE, 480, 640);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showSurface(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Delivers one NV21 preview frame holding the grey image through the camera. */
    protected void deliver(byte[] grey) {
        // Goes through whichever camera CameraController currently has open. The grey image must
        // be the preview's width times height, since the frame carries no size of its own.
        Shadows.shadowOf(CameraController.getInstance(activity).getCamera()).invokePreviewCallback(nv21(grey));
    }

    /** Registers the media info of raw/hsm_beep with Robolectric's media player. */
    private void registerBeep() {
        int id = ResourceHelper.getResourceId(activity, "raw", "hsm_beep");
        // Robolectric's media player rejects a data source that has no registered info. The info
        // gives the beep a 150 ms duration and no preparation delay, under the URI built from the
        // resource's numeric id.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + id),
                new ShadowMediaPlayer.MediaInfo(150, 0));
    }

    /** Whether the beep player has been created and is playing. */
    protected static boolean beeping() {
        android.media.MediaPlayer player = ReflectionHelpers.getStaticField(SwiftPluginHelper.class, "beepPlayer");
        // False both before the player has been created and once it has stopped.
        return player != null && player.isPlaying();
    }

    /** Licenses the engine stand-in, as only a test may, and enables the symbology. */
    protected void licensedFor(int symbology) {
        ShadowDecodeManager.setLicensed(true);
        decoder.enableSymbology(symbology);
    }

    protected static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** A white width x height luminance image. */
    protected static byte[] blank(int width, int height) {
        // One byte per pixel, all 255, which is white.
        byte[] grey = new byte[width * height];
        Arrays.fill(grey, (byte) 255);
        return grey;
    }

    /** Draws a barcode of the given format and text into the box at x, y of the grey image. */
    protected static byte[] draw(byte[] grey, int width, BarcodeFormat format, String text, int x, int y, int w, int h)
            throws Exception {
        // The width and height passed in are only minimum sizes. The loop copies the matrix at its
        // own size, so the box must leave room: writing past the right edge wraps into the next
        // row, and writing past the end throws.
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, w, h);
        for (int row = 0; row < matrix.getHeight(); row++) {
            for (int col = 0; col < matrix.getWidth(); col++) {
                // Set cells become 0 (black) and unset cells become 255 (white).
                grey[(y + row) * width + x + col] = (byte) (matrix.get(col, row) ? 0 : 255);
            }
        }
        return grey;
    }

    /** An NV21 frame whose luminance plane is the grey image. */
    protected static byte[] nv21(byte[] grey) {
        // copyOf extends the array with zeros after the luminance: 640 x 480 gives 307200 copied
        // bytes and 460800 bytes in total.
        byte[] frame = Arrays.copyOf(grey, grey.length * 3 / 2);
        // Bytes 307200 to 460799 in that example become 128, which is neutral chroma.
        Arrays.fill(frame, grey.length, frame.length, (byte) 128);
        return frame;
    }
}

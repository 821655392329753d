package com.honeywell.barcode;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

import stubs.ShadowDecodeManager;

/**
 * Plays the app and the host for the tests: an activity with a back camera, the decoder it gets,
 * and grey images holding barcodes made with ZXing's encoder.
 */
public abstract class ScanHost {

    protected Activity activity;
    protected HSMDecoder decoder;

    @Before
    public void setUpHost() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        decoder = HSMDecoder.getInstance(activity);
    }

    @After
    public void tearDownHost() {
        HSMDecoder.disposeInstance();
        ShadowCamera.clearCameraInfo();
        ShadowDecodeManager.setLicensed(false);
    }

    protected static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** A white width x height luminance image. */
    protected static byte[] blank(int width, int height) {
        byte[] grey = new byte[width * height];
        Arrays.fill(grey, (byte) 255);
        return grey;
    }

    /** Draws a barcode of the given format and text into the box at x, y of the grey image. */
    protected static byte[] draw(byte[] grey, int width, BarcodeFormat format, String text, int x, int y, int w, int h)
            throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, w, h);
        for (int row = 0; row < matrix.getHeight(); row++) {
            for (int col = 0; col < matrix.getWidth(); col++) {
                grey[(y + row) * width + x + col] = (byte) (matrix.get(col, row) ? 0 : 255);
            }
        }
        return grey;
    }

    /** An NV21 frame whose luminance plane is the grey image. */
    protected static byte[] nv21(byte[] grey) {
        byte[] frame = Arrays.copyOf(grey, grey.length * 3 / 2);
        Arrays.fill(frame, grey.length, frame.length, (byte) 128);
        return frame;
    }
}

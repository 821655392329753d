/*
 * Exercises the windowing and panoramic decode plugins on synthetic 640 x 480 grey frames that
 * hold QR codes. It also supplies the frame and two-finger gesture builders that
 * AugmentedRealityTest uses. The windowing tests check three things together: the window values
 * kept by the decoder, the shading the plugin draws outside the window, and which barcodes pass.
 * They also check how stopping and starting plugins affects the window mode. The panoramic test
 * gathers unique barcodes over several frames and hands them to its listener only when the plugin
 * is drawn afterwards.
 */
package com.honeywell.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.google.zxing.BarcodeFormat;
import com.honeywell.barcode.ScanHost;
import com.honeywell.barcode.Symbology;
import com.honeywell.barcode.WindowMode;
import com.honeywell.camera.HSMCameraPreview;
import com.honeywell.plugins.decode.PanoramicDecodePlugin;
import com.honeywell.plugins.decode.WindowingPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DecodePluginsTest extends ScanHost {

    @Before
    public void licensedForQr() {
        licensedFor(Symbology.QR);
    }

    /** A 640 x 480 grey image with a QR code of each text at the given x, y and size. */
    static byte[] qrCodes(Object... textXYSize) throws Exception {
        byte[] grey = blank(640, 480);
        // Arguments come in fours: text, left, top and size, so every code is square. A count that
        // is not a multiple of four runs past the array end, and wrong types fail the casts.
        for (int i = 0; i < textXYSize.length; i += 4) {
            int size = (Integer) textXYSize[i + 3];
            draw(grey, 640, BarcodeFormat.QR_CODE, (String) textXYSize[i], (Integer) textXYSize[i + 1], (Integer) textXYSize[i + 2], size, size);
        }
        return grey;
    }

    /**
     * Builds a single move event with two pointers, ids 0 and 1, at the given points, as a pinch
     * that redefines the window.
     */
    static MotionEvent twoFingers(float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
        }
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        // Down time and event time are 0, meta and button state are 0, and x and y precision are
        // 1. Device, edge flags, source and flags are all 0.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void windowingReportsOnlyTheBarcodeInTheWindow() throws Exception {
        WindowingPlugin plugin = new WindowingPlugin(activity);
        plugin.addResultListener(listener);
        decoder.registerPlugin(plugin);
        decoder.scanBarcode();
        HSMCameraPreview preview = startScanActivity();
        // Registering the windowing plugin leaves the decoder in CENTERING mode.
        assertEquals(WindowMode.CENTERING, decoder.getWindowMode());

        Bitmap overlay = drawn(plugin, 400, 600);
        // The default window runs from 25 to 75 on each axis, which is the middle half of the
        // view.
        assertArrayEquals(new int[] {25, 75, 25, 75}, decoder.getWindow());
        // Outside the window the overlay is shaded with alpha 100. Pixel 150, 200 of the 400 x 600
        // view is 37.5 % across and 33 % down, which is inside the window, so it stays fully
        // clear.
        assertEquals(100, overlay.getPixel(10, 10) >>> 24);
        assertEquals(0, overlay.getPixel(150, 200));

        // On the 640 x 480 frame the window is x 160 to 480 and y 120 to 360. IN spans 220 to 420
        // by 140 to 340 and lies inside it. OUT spans 0 to 140 on both axes and lies outside, so
        // only IN is reported.
        deliver(qrCodes("IN", 220, 140, 200, "OUT", 0, 0, 140));
        assertEquals(1, received.size());
        assertEquals("IN", received.get(0).getBarcodeData());
        assertTrue(beeping());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void windowRedefinedByTwoFingersAndModes() {
        WindowingPlugin plugin = new WindowingPlugin(activity);
        decoder.registerPlugin(plugin);
        drawn(plugin, 400, 600);
        // On a 400 x 600 view, 40, 60 and 360, 540 are at 10 % and 90 % on both axes, so the
        // window becomes 10 to 90. The fingers are given bottom-right first, so their order does
        // not matter.
        plugin.onTouchEvent(twoFingers(360, 540, 40, 60));
        assertArrayEquals(new int[] {10, 90, 10, 90}, decoder.getWindow());
        // Both fingers share x 100, so the box has no width and the window keeps its previous
        // values.
        plugin.onTouchEvent(twoFingers(100, 100, 100, 500));
        assertArrayEquals(new int[] {10, 90, 10, 90}, decoder.getWindow());

        plugin.setWindowMode(WindowMode.WINDOWING);
        assertEquals(WindowMode.WINDOWING, decoder.getWindowMode());
        // stopAll switches the window mode off and startAll restores the plugin's chosen mode, so
        // stopping and starting plugins does not lose WINDOWING.
        PluginManager.stopAll();
        assertEquals(WindowMode.OFF, decoder.getWindowMode());
        PluginManager.startAll();
        assertEquals(WindowMode.WINDOWING, decoder.getWindowMode());

        // The decoder's own setters still work after a plugin has set the window.
        decoder.setWindow(5, 6, 7, 8);
        assertArrayEquals(new int[] {5, 6, 7, 8}, decoder.getWindow());
        decoder.setWindowMode(WindowMode.CENTERING);
        assertEquals(WindowMode.CENTERING, decoder.getWindowMode());
    }

    @Test
    public void panoramicCollectsUniqueBarcodesWithTheirImages() throws Exception {
        // The 3 is how many unique barcodes to collect, as the three images held after the
        // deliveries below show.
        PanoramicDecodePlugin plugin = new PanoramicDecodePlugin(activity, 3);
        List<Bitmap> images = new ArrayList<>();
        // The cast picks the panoramic listener type, whose callback also receives a bitmap for
        // each result.
        plugin.addResultListener((com.honeywell.plugins.decode.PanoramicDecodeResultListener) (results, bitmaps) -> {
            received.addAll(Arrays.asList(results));
            images.addAll(Arrays.asList(bitmaps));
        });
        decoder.registerPlugin(plugin);
        decoder.scanBarcode();
        startScanActivity();
        drawn(plugin, 640, 480);

        // P1 appears in two frames but counts once. P1, P2 and P3 fill the three places, so P4 in
        // the third frame is left out.
        deliver(qrCodes("P1", 20, 20, 180, "P2", 400, 20, 180));
        deliver(qrCodes("P1", 20, 20, 180, "P3", 220, 260, 180));
        deliver(qrCodes("P4", 400, 260, 180));
        assertEquals(3, plugin.getLastBarcodeImages().size());
        // Nothing reaches the listener during delivery; the results wait for the next draw.
        assertTrue(received.isEmpty());

        Bitmap overlay = drawn(plugin, 640, 480);
        // The draw that reports the results shows more than 50 white pixels in rows 0 to 160.
        assertTrue(count(overlay, 0xFFFFFFFF, 0, 160) > 50);
        assertEquals(new HashSet<>(Arrays.asList("P1", "P2", "P3")),
                new HashSet<>(Arrays.asList(received.get(0).getBarcodeData(), received.get(1).getBarcodeData(), received.get(2).getBarcodeData())));
        assertEquals(3, received.size());
        assertEquals(3, images.size());
        // Each image is exactly as wide as its barcode's bounds.
        for (int i = 0; i < 3; i++) {
            assertNotNull(images.get(i));
            int width = received.get(i).getBarcodeBounds().getBottomRight().x - received.get(i).getBarcodeBounds().getTopLeft().x;
            assertEquals(width, images.get(i).getWidth());
        }
        // After reporting, the held images are cleared and the next draw looks different, so
        // collection starts again.
        assertTrue(plugin.getLastBarcodeImages().isEmpty());
        assertFalse(overlay.sameAs(drawn(plugin, 640, 480)));
    }
}

/*
 * Checks what the default decode plugin draws: the aimer, the overlay text in their set colours,
 * and, with auto-contrast on, text that turns white or black with the brightness of the last
 * frame. The setup starts a scan with a listener and finds the plugin in the scan activity's view
 * tree, so each test draws the plugin that the activity actually shows.
 */
package com.honeywell.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.honeywell.barcode.ScanHost;
import com.honeywell.plugins.decode.DefaultDecodePlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DefaultOverlayTest extends ScanHost {

    private DefaultDecodePlugin plugin;

    @Before
    public void showDefaultPlugin() {
        // A result listener is added before scanning. WrapperTest shows that the default plugin
        // leaves the views once its listener is removed.
        decoder.addResultListener(results -> { });
        decoder.scanBarcode();
        plugin = find(startScanActivity().getWindow().getDecorView(), DefaultDecodePlugin.class);
    }

    /**
     * A 640 x 480 frame of one grey level. The test uses 20 as the dark frame and 230 as the light
     * one.
     */
    private static byte[] frame(int grey) {
        byte[] frame = new byte[640 * 480];
        Arrays.fill(frame, (byte) grey);
        return frame;
    }

    @Test
    public void aimerAndTextInTheirColours() {
        decoder.setAimerColor(10, 200, 30);
        decoder.setOverlayTextColor(200, 30, 90);
        decoder.setOverlayText("PLACE IT");
        Bitmap overlay = drawn(plugin, 400, 600);
        // Both points lie 10 pixels from the view's centre at 200, 300, on the aimer's lines.
        assertEquals(Color.rgb(10, 200, 30), overlay.getPixel(210, 300));
        assertEquals(Color.rgb(10, 200, 30), overlay.getPixel(200, 290));
        // The text sits in rows 560 to 590 near the bottom, and none of its colour appears above
        // row 540.
        assertTrue(count(overlay, Color.rgb(200, 30, 90), 560, 590) > 20);
        assertEquals(0, count(overlay, Color.rgb(200, 30, 90), 0, 540));

        decoder.enableAimer(false);
        // With the aimer off and empty text, nothing of either colour is drawn.
        decoder.setOverlayText("");
        overlay = drawn(plugin, 400, 600);
        assertEquals(0, overlay.getPixel(210, 300));
        assertEquals(0, count(overlay, Color.rgb(200, 30, 90), 0, 600));
    }

    @Test
    public void autoContrastTextFollowsTheFrame() {
        decoder.enableAutoContrastText(true);
        drawn(plugin, 400, 600);
        deliver(frame(20));
        // A dark frame gives white text and a light frame gives black text.
        assertTrue(count(drawn(plugin, 400, 600), Color.WHITE, 560, 590) > 20);
        deliver(frame(230));
        Bitmap overlay = drawn(plugin, 400, 600);
        assertEquals(0, count(overlay, Color.WHITE, 560, 590));
        assertTrue(count(overlay, Color.BLACK, 560, 590) > 20);
    }
}

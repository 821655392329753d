/*
 * Shows an app's own plugin inside a decode component that the app places in its own layout, and
 * fixes the order of callbacks the plugin receives. NotingPlugin appends one string per callback,
 * and the test compares the whole list. Registering gives start and unregistering gives stop. A
 * frame with a barcode gives decode and then image, and an empty frame gives failed and then
 * image.
 */
package com.honeywell.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.honeywell.barcode.HSMDecodeComponent;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.barcode.ScanHost;
import com.honeywell.barcode.Symbology;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OwnPluginTest extends ScanHost {

    /** An app's own plugin that notes what reaches it. */
    static class NotingPlugin extends SwiftPlugin {
        /**
         * Filled in call order and compared as a whole only after the test's calls are done.
         */
        final List<String> events = new ArrayList<>();

        NotingPlugin(Context context) {
            super(context);
        }

        @Override
        protected void onStart() {
            events.add("start");
        }

        @Override
        protected void onStop() {
            events.add("stop");
        }

        @Override
        protected void onDecode(HSMDecodeResult[] results) {
            // Notes only the first result; an empty array would throw here.
            events.add("decode " + results[0].getBarcodeData());
        }

        @Override
        protected void onDecodeFailed() {
            events.add("failed");
        }

        @Override
        protected void onImage(byte[] buffer, int width, int height) {
            events.add("image " + width + "x" + height);
        }
    }

    @Test
    public void ownPluginInTheAppsLayout() throws Exception {
        licensedFor(Symbology.QR);
        FrameLayout layout = new FrameLayout(activity);
        HSMDecodeComponent component = new HSMDecodeComponent(activity);
        layout.addView(component);
        activity.setContentView(layout);
        NotingPlugin plugin = new NotingPlugin(activity);

        showSurface(component);
        decoder.registerPlugin(plugin);
        // The plugin is registered twice, yet the event list holds a single start.
        decoder.registerPlugin(plugin);
        // The plugin sits in a container that is a direct child of the component.
        assertSame(component, plugin.getParent().getParent());
        deliver(draw(blank(640, 480), 640, BarcodeFormat.QR_CODE, "OWN", 200, 120, 240, 240));
        deliver(blank(640, 480));
        decoder.unRegisterPlugin(plugin);

        // For each frame, the image callback comes after decode or failed.
        assertEquals(Arrays.asList("start", "decode OWN", "image 640x480", "failed", "image 640x480", "stop"), plugin.events);
        // Unregistering takes the plugin out of the view tree.
        assertNull(plugin.getParent());
    }
}

/*
 * Checks the com.mellavel wrapper classes against the Honeywell decoder they forward to. Every
 * CHSMDecoder call is checked on the base class's decoder, whether for symbologies, flags, overlay
 * settings, listeners or plugins. The file also checks the children of CHSMDecodeComponent, the
 * field conversions of CHSMDecodeResult, and the greyscale bitmaps and PNG files that ImageUtils
 * makes. The last check in the first test shows that a wrapper fetched after disposeInstance still
 * reaches HSMDecoder.getInstance.
 */
package com.mellavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.honeywell.barcode.BarcodeBounds;
import com.honeywell.barcode.HSMDecoder;
import com.honeywell.barcode.ScanHost;
import com.honeywell.barcode.Symbology;
import com.honeywell.camera.CameraPreviewView;
import com.honeywell.plugins.PluginContainer;
import com.honeywell.plugins.SwiftPlugin;
import com.honeywell.plugins.decode.DefaultDecodePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.ShadowDecodeManager;

@RunWith(RobolectricTestRunner.class)
public class WrapperTest extends ScanHost {

    @Test
    public void everyWrapperMethodReachesTheDecoder() throws Exception {
        // The wrapper is fetched for the same activity, and the assertions read its effects back
        // from decoder.
        CHSMDecoder wrapper = CHSMDecoder.getInstance(activity);
        wrapper.enableUPCA();
        wrapper.enableCODE128();
        wrapper.enableCODE39();
        wrapper.enableEAN13();
        wrapper.enableQR();
        for (int symbology : new int[] {Symbology.UPCA, Symbology.CODE128, Symbology.CODE39, Symbology.EAN13, Symbology.QR}) {
            assertTrue(decoder.isSymbologyEnabled(symbology));
        }
        wrapper.enableFlashOnDecode(true);
        assertTrue(decoder.isFlashOnDecodeEnabled());
        wrapper.enableDecoding(false);
        assertFalse(decoder.isDecodingEnabled());
        // Decoding is switched back on, because the decode further down needs it.
        wrapper.enableDecoding(true);

        CDecodeResultListener wrapperListener = results -> received.addAll(Arrays.asList(results));
        // Sound is off, so no beep follows the decode below.
        wrapper.enableSound(false);
        // Colours go in here as packed ints, unlike the decoder's setters, which take red, green
        // and blue separately.
        wrapper.setAimerColor(Color.GREEN);
        wrapper.setOverlayText("WRAP");
        wrapper.setOverlayTextColor(Color.MAGENTA);
        wrapper.addResultListener(wrapperListener);
        wrapper.scanBarcode();
        // The pixel at 210, 300 on the aimer and the text rows 560 to 590 are the same places
        // DefaultOverlayTest checks.
        DefaultDecodePlugin plugin = find(startScanActivity().getWindow().getDecorView(), DefaultDecodePlugin.class);
        Bitmap overlay = drawn(plugin, 400, 600);
        assertEquals(Color.GREEN, overlay.getPixel(210, 300));
        assertTrue(count(overlay, Color.MAGENTA, 560, 590) > 20);
        wrapper.enableAimer(false);
        assertEquals(0, drawn(plugin, 400, 600).getPixel(210, 300));

        // Sets the shadow engine licensed so the CODE 128 frame below can decode; enableCODE128
        // above turned that symbology on.
        ShadowDecodeManager.setLicensed(true);
        // A 440 x 160 CODE 128 barcode at 100, 150 on a blank 640 x 480 frame.
        deliver(draw(blank(640, 480), 640, BarcodeFormat.CODE_128, "WRAPPED", 100, 150, 440, 160));
        assertEquals("WRAPPED", received.get(0).getBarcodeData());
        assertFalse(beeping());
        assertEquals(640, wrapper.getLastImage().getWidth());
        assertEquals(480, wrapper.getLastBarcodeImage().getHeight());
        // Removing the listener also takes the default plugin out of the views.
        wrapper.removeResultListener(wrapperListener);
        assertNull(plugin.getParent());

        // An empty anonymous subclass is enough to act as an own plugin.
        SwiftPlugin own = new SwiftPlugin(activity) { };
        wrapper.registerPlugin(own);
        assertNotNull(own.getParent());
        wrapper.unRegisterPlugin(own);
        assertNull(own.getParent());

        // After disposal, getInstance still returns a wrapper whose calls reach
        // HSMDecoder.getInstance.
        CHSMDecoder.disposeInstance();
        CHSMDecoder.getInstance(activity).enableQR();
        assertTrue(HSMDecoder.getInstance(activity).isSymbologyEnabled(Symbology.QR));
    }

    @Test
    public void componentAndResult() {
        CHSMDecodeComponent component = new CHSMDecodeComponent(activity);
        // The camera preview is child 0 and the plugin container is child 1, so the container is
        // drawn on top.
        assertTrue(component.getChildAt(0) instanceof CameraPreviewView);
        assertTrue(component.getChildAt(1) instanceof PluginContainer);

        BarcodeBounds bounds = new BarcodeBounds(new int[] {1, 2, 3, 4, 5, 6, 7, 8}, 640, 480);
        // The data bytes are 'a' and 0xE9 with length 2, the decode time is 12.9, and the ids are
        // QR, four zeros, then 'Q' and '1'.
        CHSMDecodeResult result = new CHSMDecodeResult(new byte[] {'a', (byte) 0xE9}, 2, "QR_CODE", 12.9, bounds,
                new long[] {Symbology.QR, 0, 0, 0, 0, 'Q', '1'});
        // 0xE9 becomes é, so each byte is read as one character; in UTF-8 a lone 0xE9 would not be
        // valid.
        assertEquals("a\u00e9", result.getBarcodeData());
        // The time is cut to whole units, so 12.9 gives 12.
        assertEquals(12L, (long) result.getDecodeTime());
        assertSame(bounds, result.getBarcodeBounds());
        // The AIM letter is taken from the sixth id, at index 5.
        assertEquals('Q', result.getAIMCodeLetter());
        assertEquals((long) Symbology.QR, (long) result.getSymbologyId());
        // With a one-element id array the symbology id is 0, even though that one element is QR.
        assertEquals(0L, (long) new CHSMDecodeResult(new byte[0], 0, "", 0, bounds, new long[] {Symbology.QR}).getSymbologyId());
    }

    @Test
    public void imageUtilsMakeAndSaveGreyImages() throws Exception {
        // An 8 x 6 grey frame that is all black except pixels 1 and 3 of the first row.
        byte[] grey = new byte[8 * 6];
        grey[1] = 64;
        grey[3] = (byte) 255;
        Bitmap bitmap = ImageUtils.createBitmap(grey, 8, 6);
        // Grey 64 becomes opaque 0x40 in each of red, green and blue.
        assertEquals(0xFF404040, bitmap.getPixel(1, 0));
        assertEquals(0xFFFFFFFF, bitmap.getPixel(3, 0));
        assertEquals(0xFF000000, bitmap.getPixel(7, 5));

        File file = new File(activity.getCacheDir(), "grey.png");
        // The file is first filled with three other bytes, so the check shows that saving replaces
        // them.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        assertTrue(ImageUtils.saveImageFile(file.getPath(), grey, 8, 6));
        byte[] png = Files.readAllBytes(file.toPath());
        assertEquals(0xFF404040, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(1, 0));

        // Scale 2 divides each side, so 8 x 6 becomes 4 x 3.
        assertTrue(ImageUtils.saveImageFileScaled(file.getPath(), grey, 8, 6, 2));
        png = Files.readAllBytes(file.toPath());
        Bitmap scaled = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(4, scaled.getWidth());
        assertEquals(3, scaled.getHeight());

        // The parent of this path is a file, so saving fails and returns false instead of
        // throwing.
        assertFalse(ImageUtils.saveImageFile(new File(file, "not-a-folder.png").getPath(), grey, 8, 6));
    }
}

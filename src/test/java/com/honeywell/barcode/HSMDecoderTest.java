/*
 * Checks the decoder singleton on top of the ScanHost fixture. It covers the instance lifecycle
 * and version strings, and how enabling and disabling symbologies shows up in their decoder
 * properties, including the postal groups that share one property. It also runs decodeImage on a
 * white image with barcodes drawn by ZXing. That decode test shows that results depend on the
 * engine shadow's licence flag, on which symbologies are enabled, and on the decoding switch.
 */
package com.honeywell.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ShadowDecodeManager;

@RunWith(RobolectricTestRunner.class)
public class HSMDecoderTest extends ScanHost {

    @Test
    public void lifecycleAndVersions() {
        // ScanHost has already obtained the instance, so asking again for the same activity
        // returns that same object.
        assertSame(decoder, HSMDecoder.getInstance(activity));
        assertEquals("4.2.1210", HSMDecoder.getAPIVersion());
        assertTrue(decoder.getDecoderVersion().contains("LM Version: "));
        HSMDecoder.disposeInstance();
        // After disposal, a new instance is built; ScanHost's teardown disposes this one in turn.
        assertNotSame(decoder, HSMDecoder.getInstance(activity));
    }

    @Test
    public void symbologiesAndProperties() {
        assertTrue(decoder.enableSymbology(Symbology.QR));
        // A symbology's id also works as the key of its decoder property, which reads 15 after
        // enabling.
        assertEquals(15, decoder.getDecoderProperty(Symbology.QR));
        assertTrue(decoder.enableSymbology(new int[] {Symbology.CODE128, Symbology.EAN13}));
        assertTrue(decoder.isSymbologyEnabled(Symbology.EAN13));
        // Disabling one member of a batch leaves the other members enabled.
        decoder.disableSymbology(Symbology.EAN13);
        assertFalse(decoder.isSymbologyEnabled(Symbology.EAN13));
        assertTrue(decoder.isSymbologyEnabled(Symbology.CODE128));

        assertTrue(decoder.enableSymbology(Symbology.POSTAL_GROUP_3));
        // All postal groups share this one property, and enabling group 3 writes 3 into it.
        assertEquals(3, decoder.getDecoderProperty(437321729));
        assertTrue(decoder.isSymbologyEnabled(Symbology.POSTAL_GROUP_3));
        assertFalse(decoder.isSymbologyEnabled(Symbology.POSTAL_GROUP_5));
        // Disabling a different group, 7, resets the shared property to 0, so group 3 also reads
        // as disabled afterwards.
        decoder.disableSymbology(Symbology.POSTAL_GROUP_7);
        assertEquals(0, decoder.getDecoderProperty(437321729));
        assertFalse(decoder.isSymbologyEnabled(Symbology.POSTAL_GROUP_3));

        // An arbitrary property id is accepted; the call returns 1 and the value reads back
        // unchanged.
        assertEquals(1, decoder.setDecoderProperty(12345, 42));
        assertEquals(42, decoder.getDecoderProperty(12345));
    }

    @Test
    public void decodeImageFindsEnabledSymbologiesOnlyWhenLicensed() throws Exception {
        int width = 640, height = 480;
        byte[] grey = blank(width, height);
        // QR box from (40,40) to (240,240). The Code 128 box runs from (300,300) to (600,420),
        // which stays inside the 640 x 480 image.
        draw(grey, width, BarcodeFormat.QR_CODE, "QR-ONE", 40, 40, 200, 200);
        draw(grey, width, BarcodeFormat.CODE_128, "C128-TWO", 300, 300, 300, 120);
        decoder.enableSymbology(new int[] {Symbology.QR, Symbology.CODE128});

        // While unlicensed (ScanHost clears the flag after every test), decodeImage returns an
        // empty array rather than null.
        assertEquals(0, decoder.decodeImage(grey, width, height).length);

        ShadowDecodeManager.setLicensed(true);
        HSMDecodeResult[] results = decoder.decodeImage(grey, width, height);
        assertEquals(2, results.length);
        for (HSMDecodeResult result : results) {
            BarcodeBounds bounds = result.getBarcodeBounds();
            // Symbology names match ZXing's BarcodeFormat names.
            boolean qr = result.getSymbology().equals("QR_CODE");
            assertEquals(qr ? "QR-ONE" : "C128-TWO", result.getBarcodeData());
            assertEquals(result.getBarcodeData().length(), (int) result.getBarcodeDataLength());
            assertEquals((long) (qr ? Symbology.QR : Symbology.CODE128), (long) result.getSymbologyId());
            assertEquals(qr ? 'Q' : 'C', result.getAIMCodeLetter());
            assertEquals(width, bounds.getOriginalImageWidth());
            int left = qr ? 40 : 300, top = qr ? 40 : 300;
            // Corners must fall inside the drawn box; they can lie tighter than it, because the
            // writer's output includes blank margins around the bars.
            assertTrue(bounds.getTopLeft().x >= left && bounds.getTopLeft().y >= top);
            assertTrue(bounds.getBottomRight().x <= left + (qr ? 200 : 300) && bounds.getBottomRight().y <= top + (qr ? 200 : 120));
        }

        // A symbology disabled after licensing drops out of the very next decode.
        decoder.disableSymbology(Symbology.CODE128);
        results = decoder.decodeImage(grey, width, height);
        assertEquals(1, results.length);
        assertEquals("QR-ONE", results[0].getBarcodeData());

        // With decoding switched off, nothing is decoded even though the engine is licensed and QR
        // is still enabled.
        decoder.enableDecoding(false);
        assertFalse(decoder.isDecodingEnabled());
        assertEquals(0, decoder.decodeImage(grey, width, height).length);
    }
}

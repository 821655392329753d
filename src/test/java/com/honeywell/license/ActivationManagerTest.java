/*
 * Checks every activation and deactivation form against the engine shadow, which refuses them all.
 * Each call must fail, record the arguments it passed to the engine, and leave the library
 * unactivated, with an error string giving the cause. The asynchronous forms must accept a null
 * listener and answer each real listener once, from a thread other than the test's. After the
 * refusals, licensing the shadow directly still lets decodeImage work.
 */
package com.honeywell.license;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.honeywell.barcode.DecodeManager;
import com.honeywell.barcode.ScanHost;
import com.honeywell.barcode.Symbology;
import com.honeywell.misc.DeviceInfo;
import com.mellavel.ActivateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.ShadowDecodeManager;

@RunWith(RobolectricTestRunner.class)
public class ActivationManagerTest extends ScanHost {

    private static byte[] terminated(String text) {
        // The engine receives text as ISO-8859-1 bytes followed by a NUL, so "KEY-1" becomes six
        // bytes ending in 0.
        return (text + "\0").getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    public void licenceServerRefusesEveryForm() throws Exception {
        // Takes the shadow behind the decoder's DecodeManager so that its recorded licence call
        // can be read.
        ShadowDecodeManager engine = Shadow.extract(DecodeManager.getInstance(activity));
        byte[] licence = {7, 8, 9};

        assertEquals(ActivationResult.FAILED_UNKNOWN, ActivationManager.activate(activity, "KEY-1"));
        // The key-only form sends the key and the device info.
        assertArrayEquals(new byte[][] {terminated("KEY-1"), DeviceInfo.getDeviceInfo(activity)}, engine.getLastLicenceCall());
        assertFalse(ActivationManager.isActivated());
        assertTrue(ActivationManager.getLastErrorString(activity).startsWith("Licence server stand-in: activation refused"));

        assertEquals(ActivationResult.FAILED_UNKNOWN, ActivationManager.activate(activity, "KEY-2", licence));
        // When a licence is supplied, it is sent in place of the device info.
        assertArrayEquals(new byte[][] {terminated("KEY-2"), licence}, engine.getLastLicenceCall());

        assertEquals(ActivationResult.FAILED_UNKNOWN, ActivationManager.activate(activity, "KEY-3", "licences.local", licence));
        // The server form sends the key, the server name, the licence and the device info, in that
        // order.
        assertArrayEquals(new byte[][] {terminated("KEY-3"), terminated("licences.local"), licence, DeviceInfo.getDeviceInfo(activity)},
                engine.getLastLicenceCall());
        assertTrue(ActivationManager.getLastErrorString(activity).contains("licences.local"));
        assertFalse(ActivationManager.isActivated());

        assertEquals(ActivationResult.FAILED_UNKNOWN, ActivationManager.deactivate(activity, "KEY-4"));
        // Deactivation sends no device info, only the key, or the key, server and licence.
        assertArrayEquals(new byte[][] {terminated("KEY-4")}, engine.getLastLicenceCall());
        assertEquals(ActivationResult.FAILED_UNKNOWN, ActivationManager.deactivate(activity, "KEY-5", "licences.local", licence));
        assertArrayEquals(new byte[][] {terminated("KEY-5"), terminated("licences.local"), licence}, engine.getLastLicenceCall());

        // ActivateManager reports the result by its enum name as a string.
        assertEquals("FAILED_UNKNOWN", ActivateManager.activate(activity, "KEY-6"));
        assertEquals(ActivationResult.SUCCESS, ActivationResult.fromInt(1));
        assertEquals(ActivationResult.FAILED_UNKNOWN, ActivationResult.fromInt(2));

        licensedFor(Symbology.QR);
        // QR box from (60,20) to (260,220), inside the 320 x 240 image.
        byte[] grey = draw(blank(320, 240), 320, BarcodeFormat.QR_CODE, "AFTER", 60, 20, 200, 200);
        assertEquals("AFTER", decoder.decodeImage(grey, 320, 240)[0].getBarcodeData());
    }

    @Test
    public void asyncFormsAnswerFromAWorkerThread() throws Exception {
        byte[] licence = {1};
        // Null listeners must be accepted without throwing; these calls come before the counted
        // ones.
        ActivationManager.activateAsync(activity, "K", null);
        ActivationManager.activateAsync(activity, "K", licence, null);
        ActivationManager.activateAsync(activity, "K", "srv", licence, null);
        ActivationManager.deactivateAsync(activity, "K", null);
        ActivationManager.deactivateAsync(activity, "K", "srv", licence, null);

        // Thread-safe collections are used because the listener runs on worker threads.
        List<ActivationResult> results = new CopyOnWriteArrayList<>();
        Set<Thread> threads = Collections.synchronizedSet(new HashSet<>());
        CountDownLatch done = new CountDownLatch(5);
        ActivationResponseListener listener = result -> {
            results.add(result);
            threads.add(Thread.currentThread());
            done.countDown();
        };
        ActivationManager.activateAsync(activity, "K", listener);
        ActivationManager.activateAsync(activity, "K", licence, listener);
        ActivationManager.activateAsync(activity, "K", "srv", licence, listener);
        ActivationManager.deactivateAsync(activity, "K", listener);
        ActivationManager.deactivateAsync(activity, "K", "srv", licence, listener);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Gives any duplicate answer time to arrive, so the exact list check below would catch a
        // sixth result.
        Thread.sleep(200);

        assertEquals(Collections.nCopies(5, ActivationResult.FAILED_UNKNOWN), results);
        assertFalse(threads.contains(Thread.currentThread()));
        // Five distinct threads, none of them the test's own, show that each call answered from
        // its own thread.
        assertEquals(5, threads.size());
    }
}

/*
 * Drives the augmented-reality plugin in a Robolectric scan activity: it registers the plugin,
 * starts a scan, feeds synthetic QR frames and picks one numbered box, first by touch and then by
 * a spoken number. Both tests depend on numbers staying attached to barcodes across frames, which
 * deliverAThenAB sets up by sending A alone before A with B. A pick reports only that barcode to
 * the listener, beeps and closes the preview. The speech test registers a recognition service and
 * passes true as the second constructor argument, so that a recognizer gets created.
 */
package com.honeywell.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;

import com.honeywell.barcode.ScanHost;
import com.honeywell.barcode.Symbology;
import com.honeywell.camera.HSMCameraPreview;
import com.honeywell.plugins.ar.AugmentedRealityPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AugmentedRealityTest extends ScanHost {

    @Before
    public void licensedForQr() {
        licensedFor(Symbology.QR);
    }

    /**
     * The aimer is switched off and the plugin is registered before scanBarcode, so the plugin is
     * in place when startScanActivity shows it.
     */
    private HSMCameraPreview show(AugmentedRealityPlugin plugin) {
        plugin.enableAimer(false);
        plugin.addResultListener(listener);
        decoder.registerPlugin(plugin);
        decoder.scanBarcode();
        return startScanActivity();
    }

    /** Barcode A alone, then A with B: A keeps number 1 and B gets 2. */
    private void deliverAThenAB() throws Exception {
        deliver(DecodePluginsTest.qrCodes("A", 20, 20, 180));
        deliver(DecodePluginsTest.qrCodes("A", 20, 20, 180, "B", 400, 260, 180));
    }

    @Test
    public void touchSelectsANumberedBox() throws Exception {
        AugmentedRealityPlugin plugin = new AugmentedRealityPlugin(activity, false);
        HSMCameraPreview preview = show(plugin);
        Bitmap overlay = drawn(plugin, 640, 480);
        // The icon at 39, 39 is drawn and is bluer than it is red while voice is off. The speech
        // test reads 97, 39 instead and expects a redder icon.
        int icon = overlay.getPixel(39, 39);
        assertTrue(Color.alpha(icon) > 0 && Color.blue(icon) > Color.red(icon));

        deliverAThenAB();
        // With two boxes drawn, more than a hundred red pixels appear in rows 0 to 480.
        assertTrue(count(drawn(plugin, 640, 480), Color.RED, 0, 480) > 100);
        // Six empty frames in a row clear the boxes. The test proves only that six are enough, not
        // how few would do.
        for (int i = 0; i < 6; i++) {
            deliver(blank(640, 480));
        }
        assertEquals(0, count(drawn(plugin, 640, 480), Color.RED, 0, 480));

        // A and B are sent again in the same order, so A is 1 and B is 2 once more.
        deliverAThenAB();
        // B was drawn at x 400 to 580 and y 260 to 440 of the 640 x 480 frame, so its centre is
        // 490, 350. That is where the touch lands in view coordinates.
        drawn(plugin, 640, 480);
        long now = SystemClock.uptimeMillis();
        // the view starts 200 pixels below the screen's top: the touch is at 490, 350 of the view
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 490, 550, 0);
        touch.offsetLocation(0, -200);
        plugin.onTouchEvent(touch);
        // Only the touched barcode reaches the listener; A is never reported. The pick ends the
        // scan with a beep.
        assertEquals(1, received.size());
        assertEquals("B", received.get(0).getBarcodeData());
        assertTrue(beeping());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void spokenNumberSelectsItsBarcode() throws Exception {
        ComponentName service = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        // Adding a package-manager entry for a service that answers the recognition intent gives
        // SpeechRecognizer a service to use in the test.
        Shadows.shadowOf(activity.getPackageManager()).addServiceIfNotPresent(service);
        Shadows.shadowOf(activity.getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        AugmentedRealityPlugin plugin = new AugmentedRealityPlugin(activity, true);
        show(plugin);
        // Idles the main looper so that work posted to it has run before the icon is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        int icon = drawn(plugin, 640, 480).getPixel(97, 39);
        assertTrue(Color.alpha(icon) > 0 && Color.red(icon) > Color.blue(icon));

        ShadowSpeechRecognizer recognizer = Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The plugin asks the recognizer for up to five candidate transcriptions.
        assertEquals(5, recognizer.getLastRecognizerIntent().getIntExtra("android.speech.extra.MAX_RESULTS", 0));
        // Reflection fetches the listener from the shadow's state so that onBeginningOfSpeech can
        // be called on it directly.
        RecognitionListener speech = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(recognizer, "getState"), "recognitionListener");
        speech.onBeginningOfSpeech();
        // While speech is under way, red pixels appear in rows 400 to 480. They are gone once
        // speech ends.
        assertTrue(count(drawn(plugin, 640, 480), Color.RED, 400, 480) > 20);
        recognizer.triggerOnEndOfSpeech();
        assertEquals(0, count(drawn(plugin, 640, 480), Color.RED, 400, 480));

        deliverAThenAB();
        Bundle heard = new Bundle();
        // The first candidate, "to", selects nothing, and "2" then selects B, as the assertions
        // below show.
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("to", "2")));
        recognizer.triggerOnResults(heard);
        assertEquals(1, received.size());
        assertEquals("B", received.get(0).getBarcodeData());
        // The chosen number is spoken back through text-to-speech.
        assertEquals("2", Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }
}

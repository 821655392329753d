/*
 * Tests the static helpers that plugins share. These convert points between a rotated camera image
 * and the screen, work out the screen rotation from camera and display, draw aimers, load bitmaps
 * from resources and URLs, and beep. The test also covers CanvasIcon, whose hit box follows the
 * last place and scale it was drawn at. The URL check serves a PNG from a local HTTP server. It
 * then fetches again after the server stops, to see the failure give null.
 */
package com.honeywell.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Surface;

import com.honeywell.barcode.ActiveCamera;
import com.honeywell.barcode.BarcodeBounds;
import com.honeywell.barcode.ScanHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class SwiftPluginHelperTest extends ScanHost {

    @Test
    public void coordinatesForEachRotation() {
        // Each row holds a rotation and the expected image x and y for screen point 270, 480 on a
        // 1080 x 1920 view over a 1920 x 1080 image. At 0 the axes swap, giving 480, 270. At 90, y
        // becomes 1080 − 270 = 810. At 180, x becomes 1920 − 480 = 1440 as well. At 270, only x is
        // flipped.
        int[][] image = {{0, 480, 270}, {90, 480, 810}, {180, 1440, 810}, {270, 1440, 270}};
        for (int[] expected : image) {
            Point onImage = SwiftPluginHelper.convertScreenToImage(new Point(270, 480), 1080, 1920, 1920, 1080, expected[0]);
            assertEquals(new Point(expected[1], expected[2]), onImage);
            // The reverse conversion must bring every image point back to 270, 480.
            assertEquals(new Point(270, 480), SwiftPluginHelper.imgCoordToViewCoord(onImage, 1080, 1920, 1920, 1080, expected[0]));
        }
        // A rotation that is not a multiple of 90 gives 0, 0.
        assertEquals(new Point(0, 0), SwiftPluginHelper.convertScreenToImage(new Point(270, 480), 1080, 1920, 1920, 1080, 45));

        // Corners given as x, y pairs: 10,0, 31,0, 10,20 and 31,20, in a 640 x 480 image.
        BarcodeBounds bounds = new BarcodeBounds(new int[] {10, 0, 31, 0, 10, 20, 31, 20}, 640, 480);
        // The centroid is the integer midpoint: (10 + 31) / 2 = 20 and (0 + 20) / 2 = 10.
        assertEquals(new Point(20, 10), SwiftPluginHelper.getBarcodeCentroid(bounds));
        // A 320 x 240 screen is half the image size, so at rotation 0 the centroid scales to 10,
        // 5.
        assertEquals(new Point(10, 5), SwiftPluginHelper.getBarcodeCentroidAsScreenCoords(bounds, 320, 240, 0));
    }

    @Test
    public void screenRotationWithBackAndFrontCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // The back camera is mounted at 90. With the display at 0 the result is 90, and with the
        // display at 90 it is 90 − 90 = 0.
        assertEquals(90, SwiftPluginHelper.getScreenRotation(activity));
        Shadows.shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals(0, SwiftPluginHelper.getScreenRotation(activity));

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // The front camera is mounted at 270. Display 90 gives (270 + 90) mod 360 = 0, and display
        // 0 gives 360 − 270 = 90, which matches Android's usual mirrored rule for front cameras.
        decoder.setActiveCamera(ActiveCamera.FRONT_FACING);
        assertEquals(0, SwiftPluginHelper.getScreenRotation(activity));
        Shadows.shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        assertEquals(90, SwiftPluginHelper.getScreenRotation(activity));
    }

    @Test
    public void aimerImagesBeepAndIcons() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without a paint the aimer is red. Centred at 50, 50 with size 20, its lines reach 10
        // pixels out, to 60, 50 and 50, 40.
        SwiftPluginHelper.drawAimer(canvas, 50, 50, 20);
        assertEquals(Color.RED, bitmap.getPixel(60, 50));
        assertEquals(Color.RED, bitmap.getPixel(50, 40));
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        blue.setStrokeWidth(3);
        SwiftPluginHelper.drawAimer(canvas, 150, 150, 20, blue);
        assertEquals(Color.BLUE, bitmap.getPixel(140, 150));

        // hsm_touch is looked up by name among the drawables; its pixel at 24, 24 is solid blue.
        Bitmap touch = SwiftPluginHelper.loadImageFromResourceDrawable(activity, "hsm_touch");
        assertEquals(Color.rgb(30, 100, 220), touch.getPixel(24, 24));
        // Loading hsm_beep from raw resources as an image gives null, and a name with no resource
        // gives null too.
        assertNull(SwiftPluginHelper.loadImageFromResourceRaw(activity, "hsm_beep"));
        assertNull(SwiftPluginHelper.loadImageFromResourceDrawable(activity, "no_such_image"));

        // Port 0 lets the system choose a free port, which is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        touch.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.createContext("/touch.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png.toByteArray());
            }
        });
        server.start();
        try {
            Bitmap fetched = SwiftPluginHelper.getBitmapFromURL("http://127.0.0.1:" + server.getAddress().getPort() + "/touch.png");
            assertEquals(Color.rgb(30, 100, 220), fetched.getPixel(24, 24));
        } finally {
            server.stop(0);
        }
        // Once the server has stopped, the fetch fails and returns null rather than throwing.
        assertNull(SwiftPluginHelper.getBitmapFromURL("http://127.0.0.1:" + server.getAddress().getPort() + "/touch.png"));

        SwiftPluginHelper.beep(activity);
        assertTrue(beeping());

        // Before any Draw the icon has no position, so Contains is false.
        CanvasIcon icon = new CanvasIcon(touch);
        assertFalse(icon.Contains(5, 5));
        // Drawn at 10, 20, the icon covers 30, 40 but not 70, 40, so it is between 21 and 60
        // pixels wide.
        icon.Draw(canvas, 10, 20, null);
        assertTrue(icon.Contains(30, 40));
        assertFalse(icon.Contains(70, 40));
        // At 100, 100 with scale 2, the icon covers 190, 190, and its pixel 24, 24 lands at 100 +
        // 24 × 2 = 148 on the bitmap.
        icon.Draw(canvas, 100, 100, 2f, 2f, null);
        assertTrue(icon.Contains(190, 190));
        assertEquals(Color.rgb(30, 100, 220), bitmap.getPixel(148, 148));
    }
}

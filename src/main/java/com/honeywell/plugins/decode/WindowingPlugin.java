package com.honeywell.plugins.decode;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;

import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.barcode.HSMDecoder;
import com.honeywell.barcode.WindowMode;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.DecodeBasePlugin;
import com.honeywell.plugins.PluginResultListener;
import com.honeywell.plugins.SwiftPluginHelper;

import java.util.List;

/**
 * Windowing decode plugin.
 *
 * This plugin restricts decoding to a user defined "scan window". Once a barcode is
 * decoded, the decode results are delivered to the host application and the plugin
 * finishes.
 *
 * The scan window starts inset by a quarter of the view on each side. The user can
 * redefine it by placing two fingers on the screen; the fingers mark opposite corners
 * of the new window.
 *
 * While this plugin is active, the area outside the scan window is dimmed and the
 * window's outline and corners are drawn inside the onDraw() method.
 */
public class WindowingPlugin extends DecodeBasePlugin
{
    private int viewWidth        = 0;
    private int viewHeight       = 0;

    private Paint borderPaint;       // Draws the outline of the windowing area
    private Paint cornerPaint;       // Draws the windowing area's corners
    private Paint dimPaint;          // Draws the dimmed regions around the windowing area
    /**
     * Null until the first onDraw. onTouchEvent writes to it without a null check, so it is only
     * usable after a draw has happened.
     */
    private Rect window;            // Rectangle representing the window area in view coordinates
    private Rect topMask;
    private Rect bottomMask;
    private Rect leftMask;
    private Rect rightMask;
    private int aimerSize;
    /**
     * Pushed to the decoder on every onStart because onStop switches the decoder to OFF.
     */
    private WindowMode windowMode = WindowMode.CENTERING;

    private HSMDecoder decoder;
    private Context pluginContext;

    /**
     * Constructor.
     *
     * @param context the host activity's context
     */
    public WindowingPlugin(Context context)
    {
        super(context);

        pluginContext = context;

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(5.0f);
        borderPaint.setMaskFilter(new BlurMaskFilter(7, BlurMaskFilter.Blur.SOLID));

        cornerPaint = new Paint();
        cornerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        cornerPaint.setColor(Color.RED);
        cornerPaint.setStrokeWidth(3.0f);
        cornerPaint.setTextSize(30.0f);
        cornerPaint.setShadowLayer(5.0f,5.0f,5.0f,Color.BLACK);

        dimPaint = new Paint();
        dimPaint.setAlpha(100);

        topMask     = new Rect();
        bottomMask  = new Rect();
        leftMask    = new Rect();
        rightMask   = new Rect();

        // Setup standard text overlay and targeting aimer
        setText("Place barcode at least partially within box");
        // onDraw draws the aimer and the text itself, positioned relative to the window.
        hideAimer(true);
        hideOverlayText(true);

        // Get plugin handle to core decoder
        decoder = HSMDecoder.getInstance(pluginContext);
    }

    /**
     * Set the windowing mode and pass it on to the decoder. The default mode is
     * WindowMode.CENTERING.
     *
     * @param windowModeNew the new windowing mode
     */
    public void setWindowMode(WindowMode windowModeNew) {
        windowMode = windowModeNew;
        // Applied immediately, and applied again on each onStart.
        decoder.setWindowMode(windowMode);
    }

    /**
     * Returns the windowing mode most recently set with setWindowMode.
     *
     * @return the current windowing mode
     */
    public WindowMode getWindowMode() {
        return windowMode;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        decoder.setWindowMode(windowMode);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Stops the decoder from keeping the window restriction after this plugin stops. onStart
        // restores windowMode.
        decoder.setWindowMode(WindowMode.OFF);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onDecode(HSMDecodeResult[] hsmDecodeResults)
    {
        try {
            super.onDecode(hsmDecodeResults);

            // Play a beep when a barcode is decoded.
            if (window != null) {
                // In windowing mode, only barcodes within the decoder window are considered valid.
                beepIfSoundEnabled();

                // Stop the plugin, then send decode results.
                finish();

                for (PluginResultListener listener : (List<PluginResultListener>)getResultListeners()) {
                    DecodeResultListener decodeResultListener = (DecodeResultListener)listener;
                    decodeResultListener.onHSMDecodeResult(hsmDecodeResults);
                }
            }
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    @Override
    protected void onDecodeFailed()
    {
        super.onDecodeFailed();
    }

    @Override
    protected void onImage(byte[] image, int width, int height)
    {
        super.onImage(image, width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        updateSizes(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Calculate sizes if they have changed
        updateSizes(getWidth(), getHeight());

        // Create rectangles on first run to define inside and outside of decoder window
        if (window == null) {
            // On first run, inset the window by a quarter of the view on each side.
            int insetX = getWidth()  / 4;
            int insetY = getHeight() / 4;
            window = new Rect();
            window.left     = insetX;
            window.right    = getWidth() - window.left;
            window.top      = insetY;
            window.bottom   = getHeight() - window.top;
            // updateSizes above has already set viewWidth and viewHeight, which applyWindow needs
            // for the conversion.
            applyWindow();
        }

        // Top and bottom masks span the full width, while left and right masks cover only the
        // window's height, so no region is dimmed twice.
        topMask.set(0, 0, getWidth(), window.top);
        bottomMask.set(0, window.bottom, getWidth(), getHeight());
        leftMask.set(0, window.top, window.left, window.bottom);
        rightMask.set(window.right, window.top, getWidth(), window.bottom);

        // Dim everything outside of the decoder window by drawing translucent rectangles over the regions to dim
        canvas.drawRect(topMask, dimPaint);
        canvas.drawRect(bottomMask, dimPaint);
        canvas.drawRect(leftMask, dimPaint);
        canvas.drawRect(rightMask, dimPaint);

        // Draw outline of image area
        canvas.drawRect(window, borderPaint);

        // Draw corners of image area
        canvas.drawLine(window.left, window.top, window.left + 100, window.top, cornerPaint);
        canvas.drawLine(window.left, window.top, window.left, window.top + 100, cornerPaint);
        canvas.drawLine(window.right, window.top, window.right - 100, window.top, cornerPaint);
        canvas.drawLine(window.right, window.top, window.right, window.top + 100, cornerPaint);
        canvas.drawLine(window.left, window.bottom, window.left + 100, window.bottom, cornerPaint);
        canvas.drawLine(window.left, window.bottom, window.left, window.bottom - 100, cornerPaint);
        canvas.drawLine(window.right, window.bottom, window.right - 100, window.bottom, cornerPaint);
        canvas.drawLine(window.right, window.bottom, window.right, window.bottom - 100, cornerPaint);

        // Place aimer in center of window.
        int aimerX = (window.width() / 2) + window.left;
        int aimerY = (window.height() / 2) + window.top;
        if (enableAimer)
            SwiftPluginHelper.drawAimer(canvas, aimerX, aimerY, aimerSize);

        // Draw standard text message
        int overlayTextWidth = (int)cornerPaint.measureText(overlayText);
        canvas.drawText(overlayText, aimerX - (overlayTextWidth / 2), window.bottom + cornerPaint.getTextSize(), cornerPaint);

        invalidate();
    }

    /** Allow the window to be redefined with two finger gestures. */
    @Override public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Only gestures with exactly two pointers change the window. The drawn window follows the
        // fingers even when it is empty, while the decoder keeps its previous window.
        if (event.getPointerCount() == 2) {
            // Resize image window with two finger gesture
            float x0 = event.getX(0);
            float y0 = event.getY(0);
            float x1 = event.getX(1);
            float y1 = event.getY(1);
            window.bottom = (int)Math.max(y0, y1);
            window.top = (int)Math.min(y0, y1);
            window.right = (int)Math.max(x0, x1);
            window.left = (int)Math.min(x0, x1);

            // Only pass the window to the decoder if it is not empty
            if ((window.bottom > window.top) && (window.right > window.left))
                applyWindow();
        }
        // Always consumes the event, whatever the number of pointers.
        return true;
    }

    private void updateSizes(int w, int h) {
        viewWidth = w;
        viewHeight = h;
        // For example, a 1080-pixel short side gives an aimer size of 98 and a text size of 36.
        // Both use integer division.
        aimerSize = Math.min(h, w) / 11;
        cornerPaint.setTextSize(Math.min(h, w) / 30);
    }

    private void applyWindow()
    {
        if (decoder == null) return;

        int rotDeg = SwiftPluginHelper.getScreenRotation(pluginContext);
        Camera.Size imgSize = decoder.getCamera().getParameters().getPreviewSize();

        // Convert the window corners to image coordinates and determine min/max image coordinates
        Point p1 = new Point(window.left,   window.top);
        Point p2 = new Point(window.right,  window.top);
        Point p3 = new Point(window.right,  window.bottom);
        Point p4 = new Point(window.left,   window.bottom);
        p1 = SwiftPluginHelper.convertScreenToImage(p1, viewWidth, viewHeight, imgSize.width, imgSize.height, rotDeg);
        p2 = SwiftPluginHelper.convertScreenToImage(p2, viewWidth, viewHeight, imgSize.width, imgSize.height, rotDeg);
        p3 = SwiftPluginHelper.convertScreenToImage(p3, viewWidth, viewHeight, imgSize.width, imgSize.height, rotDeg);
        p4 = SwiftPluginHelper.convertScreenToImage(p4, viewWidth, viewHeight, imgSize.width, imgSize.height, rotDeg);
        // Rotation can map screen corners to different image corners, so the bounds are the min
        // and max over all four points.
        int x1 = Math.min(p1.x, Math.min(p2.x, Math.min(p3.x, p4.x)));
        int x2 = Math.max(p1.x, Math.max(p2.x, Math.max(p3.x, p4.x)));
        int y1 = Math.min(p1.y, Math.min(p2.y, Math.min(p3.y, p4.y)));
        int y2 = Math.max(p1.y, Math.max(p2.y, Math.max(p3.y, p4.y)));

        // Set the decoder "roi" settings
        int percentXmin = (int)(((float)x1 / imgSize.width) * 100.0f);
        int percentXmax = (int)(((float)x2 / imgSize.width) * 100.0f);
        int percentYmin = (int)(((float)y1 / imgSize.height) * 100.0f);
        int percentYmax = (int)(((float)y2 / imgSize.height) * 100.0f);
        // A window that spans less than one whole percent on either axis leaves the decoder's
        // previous window in place.
        if ((percentXmax > percentXmin) && (percentYmax > percentYmin))
            decoder.setWindow(percentXmin, percentXmax, percentYmin, percentYmax);
    }
}

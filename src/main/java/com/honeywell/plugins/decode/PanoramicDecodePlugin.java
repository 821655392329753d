package com.honeywell.plugins.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.honeywell.barcode.BarcodeBounds;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.barcode.HSMDecoder;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.DecodeBasePlugin;
import com.honeywell.plugins.PluginResultListener;
import com.honeywell.plugins.SwiftPluginHelper;
import com.honeywell.plugins.ar.DecodedBarcode;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Panoramic decode plugin.
 *
 * This plugin collects unique barcodes and delivers the decode results, together with
 * the matching barcode images, to the host application once the required number of
 * unique barcodes has been scanned.
 *
 * While this plugin is active, the bounds of the currently visible barcodes and a list
 * of the collected barcodes are drawn inside the onDraw() method.
 */
public class PanoramicDecodePlugin extends DecodeBasePlugin
{
    /**
     * These stay 0 until onSizeChanged or the first onDraw runs. onDecode maps barcode corners
     * using whatever values they hold at that moment.
     */
    private int viewWidth        = 0;
    private int viewHeight       = 0;
    private int failCount;
    /**
     * The constructor always overwrites this default through setDecodeResultRequirement.
     */
    private int requiredResultCount = 1;
    private boolean resultsSent;

    private Paint linePaint;         // Draws barcode bounding boxes
    private Paint labelPaint;        // Draws barcode bounding box IDs
    private Paint listPaint;         // Draws the decoded barcode list
    private Paint outlinePaint;      // Fills barcode bounding boxes

    /**
     * decodedResults holds HSMDecodeResult, and barcodeImages holds the Bitmap taken for the entry
     * at the same index. overlayResults holds DecodedBarcode entries for the latest decoded frame
     * only.
     */
    private List decodedResults;
    private List barcodeImages;
    private List overlayResults;

    /**
     * Maps barcode data plus symbology to an ID string. IDs are numbered from 1 in the order
     * barcodes are first seen, and the map is cleared only by onStart.
     */
    private Hashtable indexMap;
    private HSMDecoder decoder;
    private Context pluginContext;

    /**
     * Constructor.
     *
     * @param context the host activity's context
     * @param minimumNumberOfDecodes the minimum number of barcodes to decode
     */
    public PanoramicDecodePlugin(Context context, int minimumNumberOfDecodes)
    {
        super(context);

        pluginContext = context;
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(Color.GREEN);
        linePaint.setStrokeWidth(4.0f);
        linePaint.setMaskFilter(new BlurMaskFilter(6, BlurMaskFilter.Blur.SOLID));

        listPaint = new Paint();
        listPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        listPaint.setColor(Color.WHITE);
        listPaint.setTextSize(45.0f);
        listPaint.setShadowLayer(5.0f,5.0f,5.0f,Color.BLACK);

        labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        labelPaint.setColor(Color.GREEN);
        labelPaint.setStrokeWidth(4.0f);
        labelPaint.setTextSize(60.0f);
        labelPaint.setShadowLayer(5.0f,5.0f,5.0f,Color.BLACK);

        outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        outlinePaint.setColor(Color.GREEN);
        outlinePaint.setStrokeWidth(1.0f);
        outlinePaint.setAlpha(100);

        decoder = HSMDecoder.getInstance(pluginContext);

        setDecodeResultRequirement(minimumNumberOfDecodes);
    }

    /**
     * Change the number of unique barcodes the user must scan to complete the
     * panoramic scan. The default value is 1.
     *
     * @param minimumCount the number of unique barcodes that must be scanned
     */
    public void setDecodeResultRequirement(int minimumCount) {
        requiredResultCount = minimumCount;
    }

    /**
     * Return the number of unique barcodes that must be scanned to complete the panoramic
     * scan.
     *
     * @return the minimum number of decodes required
     */
    public int getDecodeResultRequirement() {
        return requiredResultCount;
    }

    /**
     * Returns the barcode images collected during the current or last panoramic scan.
     *
     * @return the barcode images obtained from the decoder during a panoramic scan.
     * The objects returned by this method are of type android.graphics.Bitmap.
     */
    public List getLastBarcodeImages() {
        return barcodeImages;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Initialize decoded barcode container
        indexMap    = new Hashtable();
        overlayResults  = new ArrayList();
        decodedResults  = new ArrayList();
        barcodeImages   = new ArrayList();
        resultsSent     = false;
        failCount       = 0;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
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

            // Exit if we've collected enough decode results.
            if (decodedResults.size() >= requiredResultCount) return;

            // Cycle through barcodes and update barcode data structure
            ArrayList newResults = new ArrayList();
            for (HSMDecodeResult result : hsmDecodeResults) {
                // Calculate barcode bounds relative to the view size.
                BarcodeBounds b = result.getBarcodeBounds();
                int ow = b.getOriginalImageWidth();
                int oh = b.getOriginalImageHeight();
                int rotDeg = SwiftPluginHelper.getScreenRotation(pluginContext);
                Point topLeft = SwiftPluginHelper.imgCoordToViewCoord(b.getTopLeft(), viewWidth, viewHeight, ow, oh, rotDeg);
                Point topRight = SwiftPluginHelper.imgCoordToViewCoord(b.getTopRight(), viewWidth, viewHeight, ow, oh, rotDeg);
                Point bottomLeft = SwiftPluginHelper.imgCoordToViewCoord(b.getBottomLeft(), viewWidth, viewHeight, ow, oh, rotDeg);
                Point bottomRight = SwiftPluginHelper.imgCoordToViewCoord(b.getBottomRight(), viewWidth, viewHeight, ow, oh, rotDeg);

                // Generate ID associated with this barcode based on its symbology and data.
                String key = result.getBarcodeData() + result.getSymbology();
                int index;
                String lookup = (String)indexMap.get(key);
                if (lookup == null) {
                    // This is a new barcode; add to index map
                    index = indexMap.size() + 1;
                    indexMap.put(key, Integer.toString(index));
                }
                else
                    // This barcode is identical to a previous barcode; lookup its ID
                    index = Integer.parseInt(lookup);

                // The overlay gets every barcode in the frame, including repeats and barcodes
                // beyond the required count.
                newResults.add(new DecodedBarcode(result, topLeft, topRight, bottomLeft, bottomRight, index));

                // Check if this decode result is unique.
                String barcodeData = result.getBarcodeData();
                String symbology = result.getSymbology();
                Boolean alreadyDecoded = false;
                // Uniqueness is decided by exact equality of both symbology and data.
                for (HSMDecodeResult r : (List<HSMDecodeResult>)decodedResults) {
                    if (r.getSymbology().equals(symbology)) {
                        if (r.getBarcodeData().equals(barcodeData)) {
                            alreadyDecoded = true;
                            break;
                        }
                    }
                }

                // If the barcode is unique, add it to the decode results.
                if (!alreadyDecoded) {
                    // Unique barcodes beyond the required count are dropped, even within a single
                    // frame. Only newly collected barcodes cause a beep.
                    if (decodedResults.size() < requiredResultCount) {
                        beepIfSoundEnabled();
                        decodedResults.add(result);

                        // Get most recent barcode image
                        barcodeImages.add(decoder.getLastBarcodeImage(result.getBarcodeBounds()));
                    }
                }
            }
            // Replaced wholesale, so barcodes that are no longer visible vanish from the overlay
            // on the next decoded frame.
            overlayResults = newResults;
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    @Override
    protected void onDecodeFailed()
    {
        super.onDecodeFailed();

        // Clear the barcode overlay once more than five failed decode attempts have accumulated
        failCount++;
        // Successful decodes do not reset failCount. The overlay is therefore cleared on every
        // sixth failure since the last clear or start, whether or not the failures were
        // consecutive.
        if (failCount > 5) {
            overlayResults = new ArrayList();
            failCount = 0;
        }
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
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        try {
            // Refreshed on every draw so onDecode maps coordinates with the current view size.
            viewWidth = getWidth();
            viewHeight = getHeight();

            // Draw barcode boundaries
            hideAimer(overlayResults.size() != 0);
            hideOverlayText(overlayResults.size() != 0);
            for (DecodedBarcode result : (List<DecodedBarcode>)overlayResults) {
                // Draw barcode fill
                Path path = new Path();
                path.moveTo(result.topLeft.x, result.topLeft.y);
                path.lineTo(result.topRight.x, result.topRight.y);
                path.lineTo(result.bottomRight.x, result.bottomRight.y);
                path.lineTo(result.bottomLeft.x, result.bottomLeft.y);
                path.lineTo(result.topLeft.x, result.topLeft.y);
                canvas.drawPath(path, outlinePaint);

                // Draw barcode edges
                canvas.drawLine(result.topLeft.x, result.topLeft.y, result.topRight.x, result.topRight.y, linePaint);
                canvas.drawLine(result.topRight.x, result.topRight.y, result.bottomRight.x, result.bottomRight.y, linePaint);
                canvas.drawLine(result.bottomRight.x, result.bottomRight.y, result.bottomLeft.x, result.bottomLeft.y, linePaint);
                canvas.drawLine(result.bottomLeft.x, result.bottomLeft.y, result.topLeft.x, result.topLeft.y, linePaint);

                // Draw barcode ID
                Point c = result.center();
                // The label reads as "ID/required", for example "2/5". IDs count every unique
                // barcode seen, so an ID can exceed the required count.
                String idStr = result.id + "/" + requiredResultCount;
                float labelWidth = labelPaint.measureText(idStr);
                canvas.drawText(idStr, c.x - (labelWidth/2), c.y, labelPaint);
            }

            // Document results
            int yPos = 45;
            for (int i = 0; i < decodedResults.size(); i++) {
                HSMDecodeResult entry = (HSMDecodeResult)decodedResults.get(i);
                canvas.drawText((i+1) + ": " + entry.getBarcodeData(), 10, yPos, listPaint);
                yPos += 55;
            }

            // If we have enough results, send decode results to host application
            if (!resultsSent && decodedResults.size() >= requiredResultCount) {
                resultsSent = true;
                deliverResults();
            }
        } catch (Exception e) {
            HSMLog.e(e);
        }
        // Placed outside the try so the redraw loop continues even after an exception.
        invalidate();
    }

    private void deliverResults() {
        // Send final results to host application
        HSMDecodeResult[] results = new HSMDecodeResult[decodedResults.size()];
        for (int i = 0; i < decodedResults.size(); i++)
            results[i] = (HSMDecodeResult)decodedResults.get(i);

        Bitmap[] images = new Bitmap[barcodeImages.size()];
        for (int i = 0; i < barcodeImages.size(); i++)
            images[i] = (Bitmap)barcodeImages.get(i);

        // Each listener must be a PanoramicDecodeResultListener, or the cast throws and delivery
        // stops at that listener.
        for (PluginResultListener listener : (List<PluginResultListener>)getResultListeners()) {
            PanoramicDecodeResultListener decodeResultListener = (PanoramicDecodeResultListener)listener;
            decodeResultListener.onPanoramicDecodeResult(results, images);
        }
        signalResultFound(20);

        // Unlike the default plugin, this one does not finish. It resets all state, including IDs,
        // and starts a new round. After this call getLastBarcodeImages returns the new, empty
        // list.
        onStart();
    }
}

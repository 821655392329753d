/*
 * Callback for a panoramic scan; each unique result comes with its barcode image in the second
 * array.
 */
package com.honeywell.plugins.decode;

import android.graphics.Bitmap;

import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.plugins.PluginResultListener;

/**
 * Receives the unique barcodes of a panoramic scan, each with its image.
 */
public interface PanoramicDecodeResultListener extends PluginResultListener {

    public void onPanoramicDecodeResult(HSMDecodeResult[] decodeResults, Bitmap[] barcodeImages);
}

/*
 * Callback that is given each batch of decode results as one array.
 */
package com.honeywell.plugins.decode;

import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.plugins.PluginResultListener;

/**
 * Receives the results of a decode.
 */
public interface DecodeResultListener extends PluginResultListener {

    public void onHSMDecodeResult(HSMDecodeResult[] decodeResults);
}

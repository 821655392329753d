/*
 * Re-declares the onHSMDecodeResult callback from DecodeResultListener so that CHSMDecoder's
 * listener methods can take this type.
 */
package com.mellavel;

import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.plugins.decode.DecodeResultListener;

/**
 * The Result Listener interface
 */

public interface CDecodeResultListener extends DecodeResultListener {

    @Override
    public void onHSMDecodeResult(HSMDecodeResult [] decodeResults);

}

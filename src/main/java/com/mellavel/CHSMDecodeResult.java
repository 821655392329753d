/*
 * A subclass whose only constructor passes all six arguments unchanged to HSMDecodeResult, which
 * derives every stored value.
 */
package com.mellavel;

import com.honeywell.barcode.BarcodeBounds;
import com.honeywell.barcode.HSMDecodeResult;

public class CHSMDecodeResult extends HSMDecodeResult {

  public CHSMDecodeResult(byte[] data, int dataLength, String symbology, double decode_time, BarcodeBounds bounds, long[] decodeResultInfo)
  {
    super(data, dataLength, symbology, decode_time, bounds, decodeResultInfo);
  }

}

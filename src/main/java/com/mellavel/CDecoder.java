/*
 * Declares one private HSMDecoder field and no methods or constructors.
 */
package com.mellavel;

import com.honeywell.barcode.HSMDecoder;

public class CDecoder {

    private HSMDecoder hsmDecoder;

}

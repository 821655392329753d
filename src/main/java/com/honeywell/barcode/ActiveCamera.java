/*
 * Names the two cameras the decoder can switch between.
 */
package com.honeywell.barcode;

/**
 * The camera that HSMDecoder.setActiveCamera selects.
 */
public enum ActiveCamera {
    FRONT_FACING,
    REAR_FACING
}

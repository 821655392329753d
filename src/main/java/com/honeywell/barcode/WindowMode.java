/*
 * The three window settings the decoder can take.
 */
package com.honeywell.barcode;

/**
 * Windowing modes of the decoder: OFF decodes the whole image, CENTERING takes barcodes that
 * touch the window, WINDOWING takes barcodes inside it.
 */
public enum WindowMode {
    OFF,
    CENTERING,
    WINDOWING
}

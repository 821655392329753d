/*
 * Holds one decoded barcode. The constructor takes the raw bytes, a length, a symbology name, a
 * decode time, the bounds and a seven-entry info array, and from these it derives an ISO-8859-1
 * string. Every field is private and the class has only getters, so the values do not change after
 * construction, including in subclasses.
 */
package com.honeywell.barcode;

/**
 * HSM DecodeResult instance provided by the processor
 */
public class HSMDecodeResult {

    private String barcodeData = "";				//Barcode data as iso string
    private byte[] barcodeBytes = null;				//Barcode data as byte array
    private String symbology = "";					// Barcode symbology name.
    private Integer barcodeLength = 0;				// The length of the barcode data.
    private Long decodeTime = 0l;					// The barcode decode time.
    private BarcodeBounds barcodeBounds = null;		// The barcode bounds.

    private long  symbologyId = 0;
    private long  symbologyIdEx = 0;	/* expansion	*/

    private int modifierId = 0;
    private int modifierExId = 0;		/* expansion	*/

    private char codeId = 0;				/* symbol identifier (ASCII)*/
    private char aimCodeLetter = 0;		/* AIM identifier */
    private char aimModifier = 0;		/* AIM modifier identifier*/

    public String getBarcodeData() {
        return barcodeData;
    }

    public byte[] getBarcodeDataBytes() {
        return barcodeBytes;
    }

    public String getSymbology() {
        return symbology;
    }

    public Integer getBarcodeDataLength() {
        return barcodeLength;
    }

    public Long getDecodeTime() {
        return decodeTime;
    }

    public BarcodeBounds getBarcodeBounds() {
        return barcodeBounds;
    }

    public Long getSymbologyId() { return symbologyId; }

    public Long getSymbologyIdEx() { return symbologyIdEx; }

    public Integer getModifierId() { return modifierId; }

    public Integer getModifierExId() { return modifierExId; }

    public char getCodeId() { return codeId; }

    public char getAIMCodeLetter() { return aimCodeLetter; }

    public char getAIMModifier() { return aimModifier; }

    public HSMDecodeResult(byte[] data, int dataLen, String _symbology, double decode_time, BarcodeBounds bounds, long [] decodeResultInfo ) {
        barcodeBytes = data;
        // This must run after barcodeBytes is set, because toIsoString reads that field.
        barcodeData = toIsoString();
        // The length is stored as passed in and is not checked against data.length.
        barcodeLength = dataLen;
        symbology = _symbology;
        // The cast drops the fraction, so a decode time of 12.9 is stored as 12.
        decodeTime = (long)decode_time;
        barcodeBounds = bounds;

        // The id fields are filled only when the array has exactly seven entries; any other length
        // leaves all of them at zero. A null array throws NullPointerException out of the
        // constructor.
        if (decodeResultInfo.length == 7) {
            symbologyId = decodeResultInfo[0];
            symbologyIdEx = decodeResultInfo[1];
            // The int casts keep the low 32 bits and the char casts keep the low 16 bits, so an
            // entry of 65 becomes 'A'.
            modifierId = (int)decodeResultInfo[2];
            modifierExId = (int)decodeResultInfo[3];
            codeId = (char)decodeResultInfo[4];
            aimCodeLetter = (char)decodeResultInfo[5];
            aimModifier = (char)decodeResultInfo[6];
        }
    }

    /**
     * If any exception is thrown, for example when barcodeBytes is null, this returns the empty
     * string.
     */
    private String toIsoString() {
        String result = "";
        try {
            result = new String(barcodeBytes, "ISO-8859-1");
        }
        catch (Exception exc) {

        }
        return result;
    }

}

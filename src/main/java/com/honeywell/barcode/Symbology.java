/*
 * Lists the integer IDs that HSMDecoder accepts for enabling, disabling and querying symbologies.
 * Any ID outside 1 to 30 is passed straight to the decode manager as a property ID. It is set to 0
 * to disable it, and any nonzero value reads back as enabled. IDs 1 to 30 are postal groups that
 * share a single postal property, so only one group is active at a time. SYMS gathers the
 * non-postal IDs in one array that can be passed whole to enableSymbology or disableSymbology.
 */
package com.honeywell.barcode;

/**
 * Symbology IDs that can be enabled with HSMDecoder.enableSymbology.
 */
public final class Symbology {
    /**
     * Like most IDs here, enableSymbology writes the value 1 to this property; only AZTEC,
     * DATAMATRIX, MAXICODE and QR get other values.
     */
    public static final int UPCA = 436273153;
    /**
     * Each addenda ID is its own property, so enabling UPCA writes nothing to it; it must be
     * enabled separately.
     */
    public static final int UPCA_2CHAR_ADDENDA = 436273156;
    public static final int UPCA_5CHAR_ADDENDA = 436273157;

    public static final int UPCE0 = 436277249;
    public static final int UPCE1 = 436277250;
    public static final int UPCE_EXPAND = 436277251;
    public static final int UPCE_2CHAR_ADDENDA = 436277254;
    public static final int UPCE_5CHAR_ADDENDA = 436277255;

    public static final int EAN8 = 436281345;
    public static final int EAN8_2CHAR_ADDENDA = 436281347;
    public static final int EAN8_5CHAR_ADDENDA = 436281348;

    public static final int EAN13 = 436285441;
    public static final int EAN13_2CHAR_ADDENDA = 436285443;
    public static final int EAN13_5CHAR_ADDENDA = 436285444;
    public static final int EAN13_ISBN = 436285447;

    public static final int CODE128 = 436289537;
    public static final int GS1_128 = 436293633;
    public static final int C128_ISBT = 436289541;

    public static final int CODE39 = 436297729;
    public static final int COUPON_CODE = 436232193;
    public static final int TRIOPTIC = 436305921;
    public static final int I25 = 436310017;
    public static final int S25 = 436314113;
    public static final int IATA25 = 436318209;
    public static final int M25 = 436322305;
    public static final int CODE93 = 436326401;
    public static final int CODE11 = 436330497;
    public static final int CODABAR = 436334593;
    public static final int TELEPEN = 436338689;
    public static final int MSI = 436342785;

    public static final int RSS_14 = 436346881;
    public static final int RSS_LIMITED = 436346882;
    public static final int RSS_EXPANDED = 436346883;

    public static final int CODABLOCK_F = 436350977;
    public static final int PDF417 = 436355073;
    public static final int MICROPDF = 436359169;
    public static final int COMPOSITE = 436363265;
    public static final int COMPOSITE_WITH_UPC = 436363268;

    /**
     * enableSymbology writes 3 for AZTEC and DATAMATRIX rather than 1.
     */
    public static final int AZTEC = 436367361;
    /**
     * enableSymbology writes 127 for MAXICODE.
     */
    public static final int MAXICODE = 436371457;
    public static final int DATAMATRIX = 436375553;
    /**
     * This ID is not in enableSymbology's switch, so it gets the default value 1, while DATAMATRIX
     * gets 3.
     */
    public static final int DATAMATRIX_RECTANGLE = 453152779;
    /**
     * enableSymbology writes 15 for QR.
     */
    public static final int QR = 436379649;
    public static final int HANXIN = 436383745;
    public static final int HK25 = 436387841;

    public static final int KOREA_POST = 437256193;

    /**
     * Enabling writes 1 here; the template in use is chosen separately through
     * setOCRActiveTemplate or setOCRUserTemplate.
     */
    public static final int OCR = 436391937;

    // Postal groups; values 1 to 30 are handled through the postal group property
    public static final int POSTAL_GROUP_1 = 1;
    /**
     * The postal property holds one group number at a time. For example, enabling group 5 and then
     * group 2 leaves only 2 set, so isSymbologyEnabled(5) returns false. Disabling any group from
     * 1 to 30 writes 0, which also clears a different group that was set.
     */
    public static final int POSTAL_GROUP_2 = 2;
    public static final int POSTAL_GROUP_3 = 3;
    public static final int POSTAL_GROUP_4 = 4;
    public static final int POSTAL_GROUP_5 = 5;
    public static final int POSTAL_GROUP_6 = 6;
    public static final int POSTAL_GROUP_7 = 7;
    public static final int POSTAL_GROUP_8 = 8;
    public static final int POSTAL_GROUP_9 = 9;
    public static final int POSTAL_GROUP_10 = 10;
    public static final int POSTAL_GROUP_11 = 11;
    public static final int POSTAL_GROUP_12 = 12;
    public static final int POSTAL_GROUP_13 = 13;
    public static final int POSTAL_GROUP_14 = 14;
    public static final int POSTAL_GROUP_15 = 15;
    public static final int POSTAL_GROUP_16 = 16;
    public static final int POSTAL_GROUP_17 = 17;
    public static final int POSTAL_GROUP_18 = 18;
    public static final int POSTAL_GROUP_19 = 19;
    public static final int POSTAL_GROUP_20 = 20;
    public static final int POSTAL_GROUP_21 = 21;
    public static final int POSTAL_GROUP_22 = 22;
    public static final int POSTAL_GROUP_23 = 23;
    public static final int POSTAL_GROUP_24 = 24;
    public static final int POSTAL_GROUP_25 = 25;
    public static final int POSTAL_GROUP_26 = 26;
    public static final int POSTAL_GROUP_27 = 27;
    public static final int POSTAL_GROUP_28 = 28;
    public static final int POSTAL_GROUP_29 = 29;
    /**
     * The range check is 1 to 30 inclusive, so 0, negative IDs and 31 are not treated as postal
     * groups and are used as property IDs themselves.
     */
    public static final int POSTAL_GROUP_30 = 30;

    /**
     * Every symbology ID above, excluding the postal groups.
     */
    public static final int[] SYMS = {
            UPCA,
            UPCA_2CHAR_ADDENDA,
            UPCA_5CHAR_ADDENDA,

            UPCE0,
            UPCE1,
            UPCE_EXPAND,
            UPCE_2CHAR_ADDENDA,
            UPCE_5CHAR_ADDENDA,

            EAN8,
            EAN8_2CHAR_ADDENDA,
            EAN8_5CHAR_ADDENDA,

            EAN13,
            EAN13_2CHAR_ADDENDA,
            EAN13_5CHAR_ADDENDA,
            EAN13_ISBN,

            CODE128,
            GS1_128,
            C128_ISBT,

            CODE39,
            COUPON_CODE,

            TRIOPTIC,

            I25,
            S25,
            IATA25,
            M25,

            CODE93,
            CODE11,
            CODABAR,
            TELEPEN,

            MSI,

            RSS_14,
            RSS_LIMITED,
            RSS_EXPANDED,

            CODABLOCK_F,
            PDF417,
            MICROPDF,
            COMPOSITE,
            COMPOSITE_WITH_UPC,

            AZTEC,
            MAXICODE,
            DATAMATRIX,
            DATAMATRIX_RECTANGLE,
            QR,
            HANXIN,

            HK25,

            KOREA_POST,
            OCR
    };
}

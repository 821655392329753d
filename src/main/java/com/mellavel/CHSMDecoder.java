package com.mellavel;

import android.content.Context;
import android.graphics.Bitmap;

import com.honeywell.barcode.HSMDecoder;
import com.honeywell.barcode.Symbology;
import com.honeywell.plugins.SwiftPlugin;

/**
 * Singleton wrapper around the HSM decoder. It must be instantiated using the getInstance() method.
 */

public class CHSMDecoder {

    /**
     * Both fields are static, so every CHSMDecoder shares one HSMDecoder.
     */
    private static HSMDecoder hsmDecoder ;
    private static CHSMDecoder mConnecteckHSMDecoder;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private CHSMDecoder(Context context) {
    }

    /**
     * Rebuilds the wrapper and fetches HSMDecoder again if either is null. Otherwise the context
     * argument is ignored and the existing wrapper is returned.
     */
    public static CHSMDecoder getInstance(Context context) {
        if (hsmDecoder == null || mConnecteckHSMDecoder == null) {
            mConnecteckHSMDecoder = new CHSMDecoder(context);
            hsmDecoder = HSMDecoder.getInstance(context);
        }
        return mConnecteckHSMDecoder;
    }

    /**
     * Every instance method below dereferences the static hsmDecoder, so getInstance must have run
     * first.
     */
    public void enableUPCA(){
        hsmDecoder.enableSymbology(Symbology.UPCA);
    }

    public void enableCODE128(){
        hsmDecoder.enableSymbology(Symbology.CODE128);
    }

    public void enableCODE39(){
        hsmDecoder.enableSymbology(Symbology.CODE39);
    }

    public void enableEAN13(){
        hsmDecoder.enableSymbology(Symbology.EAN13);
    }

    public void enableQR(){
        hsmDecoder.enableSymbology(Symbology.QR);
    }


    public void enableFlashOnDecode(boolean flashOnDecode) { hsmDecoder.enableFlashOnDecode(flashOnDecode); }


    public void enableSound(boolean enabled){
        hsmDecoder.enableSound(enabled);
    }

    public void enableAimer(boolean enabled){
        hsmDecoder.enableAimer(enabled);
    }

    public void setAimerColor(int aimerColor){
        hsmDecoder.setAimerColor(aimerColor);
    }




    public void setOverlayText(String text){
        hsmDecoder.setOverlayText(text);
    }

    public void setOverlayTextColor(int color){
        hsmDecoder.setOverlayTextColor(color);
    }

    // Commands to register to listener
    public void addResultListener(CDecodeResultListener listener) {
        hsmDecoder.addResultListener(listener);
    }

    public void removeResultListener(CDecodeResultListener listener) {
        hsmDecoder.removeResultListener(listener);
    }


    /**
     * Same call as getLastImage(); both return HSMDecoder's last image.
     */
    public Bitmap getLastBarcodeImage(){
        return hsmDecoder.getLastImage();
    }

    public void registerPlugin(SwiftPlugin plugin){
        hsmDecoder.registerPlugin(plugin);
    }

    public void unRegisterPlugin(SwiftPlugin plugin){
        hsmDecoder.unRegisterPlugin(plugin);
    }




    public Bitmap getLastImage(){
        return hsmDecoder.getLastImage();
    }

    /*
     * Turn decoding (search for barcodes in camera preview frames) on and off.
     *
     * @param enabled True to enable decoding, False to disable it.
     */
    public void enableDecoding(boolean enabled){
        hsmDecoder.enableDecoding(enabled);
    }

    /*
     * This will scan for a barcode.
     *
     * @param none
     */
    public void scanBarcode(){
        hsmDecoder.scanBarcode();
    }



    /*
     * Disposes the shared HSMDecoder instance.
     * @param none
     */
    public static void disposeInstance(){
        // Static, so it affects the HSMDecoder shared by all wrappers. Dropping the reference
        // makes the next getInstance fetch the new HSMDecoder.
        HSMDecoder.disposeInstance();
        hsmDecoder = null;
    }


}

package com.honeywell.barcode;

import android.content.Context;
import android.hardware.Camera;

import com.honeywell.camera.CameraController;
import com.honeywell.misc.DeviceInfo;
import com.honeywell.misc.HSMLog;

/**
 * API for the Decoder (hardware layer)
 * This class will own majority of the decode functionality.
 */
public class DecodeManager {

    private Context context;
    /**
     * Starts true, so decode() works until enableDecoding(false) is called.
     */
    private boolean decodingEnabled = true;
    /**
     * Shared instance: created by getInstance and cleared only by destroyInstance.
     */
    private static DecodeManager instance = null;

    // REMOTE LOADER METHODS
    private native int LoadBaseDecoder(Context context);
    private native int LoadDecoderRemote(Context context, byte[] key, byte[] data);
    private native int LoadDecoderOnPremise(Context context, byte[] key, byte[] data);
    private native int LoadDecoderLocalServer(Context context, byte[] key, byte[] lserver, byte[] data, byte[] device_info);
    private native int Deactivate(Context context, byte[] key);
    private native int DeactivateLocal(Context context, byte[] key, byte[] lserver, byte[] data);

    // UTILITY METHODS
    public native String GetLMRevision();
    public native String GetLastLMErrorString();

    // DECODER CREATION AND CONFIGURATION METHODS
    private native int CreateDecoder(int width, int height);
    private native void DestroyDecoder();
    private native int ReleaseDecoder();
    private native int DecodeImage(byte[] frameData, int width, int height);
    public native void SetMaxResults(int max);
    public native int SetProperty(int symbologyId, int propertyValue);
    public native int SetStringProperty(int propertyId, byte[] stringValue);
    public native int GetProperty(int symbologyId);
    public native String GetStringProperty(int propertyId);
    public native String ReportDecoderVersion(int level);
    public native String GetResultString(int barcodeIndex);
    public native byte[] GetResultByteData(int barcodeIndex);
    public native String GetSymbologyString(int barcodeIndex);
    public native double GetDecodeTime(int barcodeIndex);
    public native int GetLength(int barcodeIndex);
    public native long[] GetSymIds(int barcodeIndex);
    public native int[] GetBounds(int barcodeIndex);

    // SINGLETON
    public static DecodeManager getInstance(Context context) {
        // Context is used only on the first call; later calls return the existing instance
        // whatever context they pass.
        if (instance == null) {
            instance = new DecodeManager(context);
        }
        return instance;
    }

    public static void destroyInstance() {
        // DestroyDecoder runs before ReleaseDecoder. If either throws, the exception is only
        // logged and instance stays non-null.
        try {
            if (instance != null) {
                instance.DestroyDecoder();
                instance.ReleaseDecoder();
                instance = null;
            }
        } catch (Exception exc) {
            HSMLog.e(exc);
        }
    }

    // PRIVATE CONSTRUCTORS
    private DecodeManager(Context context)
    {
        try
        {
            this.context = context;
            // The library must load before any native method here is called.
            System.loadLibrary("jniload");
            int status = LoadBaseDecoder(context);
            // A status of 0 means the base decoder did not load. The constructor returns with no
            // decoder created, yet getInstance still stores the object.
            if (status == 0) return;    // need WARNING

            // The decoder is sized from the camera's preview size.
            Camera.Size size = CameraController.getInstance(context).getPreviewSize();
            status = CreateDecoder(size.width, size.height);
            if (status == 0) return;    // need WARNING

            // Defaults are applied only after both the load and CreateDecoder succeed.
            applyDefaultSettings();
        }
        catch (Exception exc) {
            HSMLog.e(exc);
        }
    }

    private void applyDefaultSettings() {
        // At most 5 results per decoded image.
        SetMaxResults(5);										/* max number of results decoder will output for single image */
        SetProperty(0x1A003004, 0);
        SetProperty(0x1A021002, 6);
        // The trailing 0 terminates the byte string, as appendNullTerminator does for keys.
        SetStringProperty(0x9A02D002, new byte [] { 1, 3, 8, 15, 2, 20, 0 });
        SetProperty(0x1B02D003, 1);
    }

    public void enableDecoding(boolean enabled) {
        this.decodingEnabled = enabled;
    }

    public boolean isDecodingEnabled() {
        return this.decodingEnabled;
    }

    /***
     * This is the manual decode call
     * @param frameData - holds the image pixel data to be sent for recognition
     * @param width - holds the width of the image frame i.e. 640
     * @param height - holds the height of the image frame i.e. 360
     * @return an array of HSMDecodedResults
     */
    public HSMDecodeResult[] decode(byte[] frameData, int width, int height) {
        HSMLog.trace();
        // Stays empty when decoding is disabled or when DecodeImage throws.
        HSMDecodeResult[] result = new HSMDecodeResult[0];

        try {
            if (!isDecodingEnabled()) return result;

            int ret = DecodeImage(frameData, width, height);
            // A negative ret makes this allocation throw. The catch then leaves result as the
            // empty array.
            result = new HSMDecodeResult[ret];

            // If a getter throws partway, the array is returned with null in the remaining slots.
            for (int i = 0; i < ret; i++) {
                byte[] barcodeBytes = GetResultByteData(i);
                int barcodeSize = GetLength(i);
                String symbology = GetSymbologyString(i);
                double decodeTime = GetDecodeTime(i);
                // Bounds are built together with the frame size they were measured in.
                BarcodeBounds barcodeBounds = new BarcodeBounds(GetBounds(i), width, height);
                long[] decodeResultInfo = GetSymIds(i);
                result[i] = new HSMDecodeResult(barcodeBytes, barcodeSize, symbology, decodeTime, barcodeBounds, decodeResultInfo);
            }
        }
        catch (Exception exc) {
            HSMLog.e(exc);
        }

        return result;
    }

    /**
     * Returns LoadDecoderRemote's status, forced to 0 if CreateDecoder does not return 1 or
     * anything throws.
     */
    public int activate(String key) {
        HSMLog.trace();
        int status = 0;

        try {
            // in the case that we're reactivating, release the decoder
            DestroyDecoder();
            // The native decoder is torn down first so a repeat activation starts from a clean
            // state.
            ReleaseDecoder();

            // prep keyCode (convert string to null terminated byte[])
            byte[] keyCode = appendNullTerminator(key.getBytes());

            // build the deviceInfo package and pass along with keyCode
            status = LoadDecoderRemote(context, keyCode, DeviceInfo.getDeviceInfo(context));

            // regardless of activation status, create the decoder
            Camera.Size size = CameraController.getInstance(context).getPreviewSize();
            int created = CreateDecoder(size.width, size.height);
            if (created != 1) {
                // Failure! The decoder didn't get created
                status = 0;
            }
        }
        catch (Exception exc) {
            HSMLog.e(exc);
            status = 0;
        }
        return status;
    }

    /**
     * Same sequence as activate, but the license data is passed as-is and no device info is sent.
     */
    public int activateWithLocalFile(String key, byte[] data) {
        HSMLog.trace();
        int status = 0;

        try {
            // in the case that we're reactivating, release the decoder
            DestroyDecoder();
            ReleaseDecoder();

            // prep keyCode (convert string to null terminated byte[])
            byte[] keyCode = appendNullTerminator(key.getBytes());

            status = LoadDecoderOnPremise(context, keyCode, data);

            // regardless of activation status, create the decoder
            Camera.Size size = CameraController.getInstance(context).getPreviewSize();
            int created = CreateDecoder(size.width, size.height);
            if (created != 1) {
                // Failure! The decoder didn't get created
                status = 0;
            }
        }
        catch (Exception exc) {
            HSMLog.e(exc);
            status = 0;
        }
        return status;
    }

    /**
     * Same sequence as activate. lserver is also null-terminated, and data goes alongside the
     * device info.
     */
    public int activateWithLocalServer(String key, String lserver, byte[] data) {
        HSMLog.trace();
        int status = 0;

        try {

            // in the case that we're reactivating, release the decoder
            DestroyDecoder();
            ReleaseDecoder();

            // prep keyCode (convert string to null terminated byte[])
            byte[] keyCode = appendNullTerminator(key.getBytes());

            // prep lServer (convert string to null terminated byte[])
            byte[] lserverInfo = appendNullTerminator(lserver.getBytes());

            // build the deviceInfo package and pass along with keyCode and lserverInfo
            status = LoadDecoderLocalServer(context, keyCode, lserverInfo, data, DeviceInfo.getDeviceInfo(context));

            // regardless of activation status, create the decoder
            Camera.Size size = CameraController.getInstance(context).getPreviewSize();
            int created = CreateDecoder(size.width, size.height);
            if (created != 1) {
                // Failure! The decoder didn't get created
                status = 0;
            }
        }
        catch (Exception exc) {
            HSMLog.e(exc);
            status = 0;
        }
        return status;
    }

    /**
     * No teardown first. The decoder is recreated only when Deactivate returns 1, and defaults are
     * reapplied only if CreateDecoder returns non-zero.
     */
    public int deactivate(String key) {
        HSMLog.trace();
        int status = 0;

        try {
            // prep keyCode (convert string to null terminated byte[])
            byte[] keyCode = appendNullTerminator(key.getBytes());

            status = Deactivate(context, keyCode);

            // now create the decoder
            if (status == 1) {
                Camera.Size size = CameraController.getInstance(context).getPreviewSize();
                int created = CreateDecoder(size.width, size.height);
                if (created != 0) {
                    applyDefaultSettings();
                }
            }
        }
        catch (Exception exc) {
            HSMLog.e(exc);
            status = 0;
        }

        return status;
    }

    /**
     * Same flow as deactivate, with lserver null-terminated and data passed through.
     */
    public int deactivateLocal(String key, String lserver, byte[] data) {
        HSMLog.trace();
        int status = 0;

        try {
            // prep keyCode (convert string to null terminated byte[])
            byte[] keyCode = appendNullTerminator(key.getBytes());

            // prep lServer (convert string to null terminated byte[])
            byte[] lserverInfo = appendNullTerminator(lserver.getBytes());

            status = DeactivateLocal(context, keyCode, lserverInfo, data);

            // now create the decoder
            if (status == 1) {
                Camera.Size size = CameraController.getInstance(context).getPreviewSize();
                int created = CreateDecoder(size.width, size.height);
                if (created != 0) {
                    applyDefaultSettings();
                }
            }
        }
        catch (Exception exc) {
            HSMLog.e(exc);
            status = 0;
        }

        return status;
    }

    /**
     * Adds one trailing 0 byte. For example, "abc" (3 bytes) becomes {'a','b','c',0} (4 bytes); an
     * empty key becomes {0}.
     */
    private static byte[] appendNullTerminator(byte[] origBytes) {
        byte[] newBytes = new byte[origBytes.length+1];
        System.arraycopy(origBytes, 0, newBytes, 0, origBytes.length);
        newBytes[origBytes.length] = 0;
        return newBytes;
    }

}

package com.honeywell.barcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.Log;
import android.widget.Toast;

import com.honeywell.camera.CameraCapture;
import com.honeywell.camera.CameraController;
import com.honeywell.camera.HSMCameraPreview;
import com.honeywell.misc.HSMLog;
import com.honeywell.misc.VersionInfo;
import com.honeywell.plugins.PluginManager;
import com.honeywell.plugins.SwiftPlugin;
import com.honeywell.plugins.decode.DecodeResultListener;
import com.honeywell.plugins.decode.DefaultDecodePlugin;

/**
 * <p/>
 * With the HSMDecoder class, you can access the functionality of the decode engines.
 * <p/>
 * In order to use the engine, you must first configure the symbology set. Only when decoding
 * is enabled will the symbologies classified as &quot;on&quot; be decoded against.
 * <p/>
 * To start the decoding process, simply call scanBarcode(), and a scanning activity will be launched for you.
 * <p/>
 * Default implementations of features such as sound playback, and aimer display are available to you by simply
 * setting the appropriate properties. To receive results, add a DecodeResultListener.
 */
public class HSMDecoder {

    /**
     * The one shared decoder. getInstance creates it lazily and disposeInstance sets it back to
     * null, so a later getInstance builds a fresh one.
     */
    private static HSMDecoder instance = null;

    private CameraController cameraController = null;

    private DecodeManager decodeManager = null;

    private Context context = null;

    private DefaultDecodePlugin defaultPlugin = null;

    /**
     * Time of the last accepted scan request, in milliseconds. It is shared by scanBarcode,
     * scanBarcodeScanWedge and scanBarcodeFullResolution, so one lockout window covers all three.
     */
    private Long lastScanTime = 0L;

    /**
     * Built once here and reused for every scan. Flags added by scanBarcodeScanWedge stay on this
     * intent, so later scanBarcode calls also carry FLAG_ACTIVITY_NEW_TASK.
     */
    private Intent scanIntent = null;

    /**
     * Stores the context, prepares the scan intent, then fetches the camera and decode managers.
     * If the decode manager is missing, construction stops before the default plugin is created
     * and defaultPlugin stays null. Methods that use defaultPlugin without a null check then end
     * in their catch block, log, and do nothing or return false.
     */
    private HSMDecoder(Context context) {

        HSMLog.trace();

        try {
            this.context = context;
            scanIntent = new Intent(context, HSMCameraPreview.class);

            cameraController = CameraController.getInstance(context);

            decodeManager = DecodeManager.getInstance(context);
            // With no decode manager, the decoding, symbology and property calls below return
            // false, -1, null or an empty string, or have no effect.
            if (decodeManager == null) {
                Toast.makeText(context, "This app is no longer valid, please contact a representitive.", Toast.LENGTH_LONG).show();
                return;
            }

            if (defaultPlugin == null) {
                defaultPlugin = new DefaultDecodePlugin(context);
            }
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * Only the context from the first call is kept. Later calls return the existing instance and
     * ignore their argument until disposeInstance clears it.
     */
    public static HSMDecoder getInstance(Context context) {
        if (instance == null) {
            instance = new HSMDecoder(context);
        }
        return instance;
    }

    /**
     * Returns the API version. This in itself is not the same as the version of the engine,
     * for that, you can use getDecoderVersion.
     *
     * @return String containing the version ID.
     */
    public static String getAPIVersion() {
        return VersionInfo.getVersion();
    }

    /**
     * This is effectively our destructor.
     */
    public static void disposeInstance() {
        // Tears down in this order: default plugin, then every registered plugin (stopped, then
        // removed), then the decode manager, then the camera. The inner catch means a failure in
        // any step still lets instance be cleared, but the steps after the failing one are
        // skipped.
        try {
            HSMDecoder decoderInstance = HSMDecoder.instance;
            if (decoderInstance != null) {
                HSMLog.trace();

                try {
                    if (decoderInstance.defaultPlugin != null) {
                        decoderInstance.defaultPlugin.dispose();
                        decoderInstance.defaultPlugin = null;
                    }

                    PluginManager.stopAll();
                    PluginManager.removeAllPlugins();

                    DecodeManager.destroyInstance();
                    CameraController.releaseInstance();
                } catch (Exception e) {
                    HSMLog.e(e);
                }
                instance = null;

            }
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * Toggle between the rear facing, and front facing camera.
     *
     * @param camera The camera you want active.
     */
    public void setActiveCamera(ActiveCamera camera) {
        try {
            HSMLog.trace();

            // Any value other than FRONT_FACING, including null, selects the rear camera.
            cameraController.setUseFrontCamera(camera == ActiveCamera.FRONT_FACING);
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * Enables or disables decoding in the decode manager.
     *
     * @param enableDecoding true to enable, false to disable.
     */
    public void enableDecoding(boolean enableDecoding) {
        try {
            HSMLog.trace();

            if (decodeManager != null) {
                decodeManager.enableDecoding(enableDecoding);
            }
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * @return Whether or not decoding is enabled. If true, the decoding engine is available for use.
     */
    public boolean isDecodingEnabled() {
        try {
            HSMLog.trace();

            if (decodeManager == null) {
                return false;
            }

            return decodeManager.isDecodingEnabled();
        } catch (Exception e) {
            HSMLog.e(e);
            return false;
        }
    }

    /**
     * Add a listener for decode events. The default plugin is registered
     * when its first listener is added.
     *
     * @param listener The listener to be added to the local plugin.
     */
    public void addResultListener(DecodeResultListener listener) {
        try {
            HSMLog.trace();

            // The default plugin is registered with PluginManager only while it has listeners. The
            // first listener registers it, and removeResultListener unregisters it when the last
            // one goes.
            if (defaultPlugin.getResultListeners().size() == 0) {
                registerPlugin(defaultPlugin);
            }

            defaultPlugin.addResultListener(listener);
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * Removes a listener for decode events. This should only be used to
     * remove listeners added by addResultListener function.
     *
     * @param listener The listener to be removed from the local plugin.
     */
    public void removeResultListener(DecodeResultListener listener) {
        try {
            HSMLog.trace();

            // Remove first, then check the count, so that removing the last listener unregisters
            // the plugin.
            defaultPlugin.removeResultListener(listener);
            if (defaultPlugin.getResultListeners().size() == 0) {
                unRegisterPlugin(defaultPlugin);
            }
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * Register a plugin.
     *
     * @param plugin The plugin derived from SwiftPlugin
     */
    public void registerPlugin(SwiftPlugin plugin) {
        try {
            HSMLog.trace();

            PluginManager.addPlugin(plugin);
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * Unregister a plugin.
     *
     * @param plugin The plugin to unregister.
     */
    public void unRegisterPlugin(SwiftPlugin plugin) {
        try {
            HSMLog.trace();

            PluginManager.removePlugin(plugin);
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * Keeps the camera open, opening it if needed, or closes it.
     *
     * @param isInitialized true to keep the camera open, false to close it.
     */
    public void keepCameraInitialized(boolean isInitialized) {
        try {
            HSMLog.trace();

            // keepOpen is set before opening or closing. true opens the camera only if it is not
            // already open. false always closes it.
            cameraController.keepOpen = isInitialized;
            if (isInitialized && !cameraController.isOpened()) {
                cameraController.openCamera();
            } else if (!isInitialized) {
                cameraController.closeCamera();
            }
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * Saves last image received from the camera in raw format.
     *
     * @param filePath Path to save last received raw image data from the camera.
     * @return True: Successfully saved last image in raw data format. False: Failure saving last image as raw data.
     */
    public boolean saveLastImageAsRaw(String filePath) {
        try {
            HSMLog.trace();

            if (cameraController == null) {
                return false;
            }

            // The last frame is null until the camera has delivered one, and the method reports
            // that as false.
            byte[] frame = cameraController.getLastFrame();
            if (frame == null)
                return false;

            return BarcodeImages.saveRawBytes(filePath, frame);
        } catch (Exception e) {
            HSMLog.e(e);
            return false;
        }
    }

    /**
     * Saves last image received from the camera in PNG format.
     *
     * @param filePath Path to save the image to.
     * @return True: Successfully saved last image. False: Failure saving last image.
     */
    public boolean saveLastImageAsPng(String filePath) {
        try {
            HSMLog.trace();

            if (cameraController == null) {
                return false;
            }

            byte[] frame = cameraController.getLastFrame();
            if (frame == null)
                return false;

            return BarcodeImages.saveBitmapPng(filePath, frame, cameraController.getFrameWidth(), cameraController.getFrameHeight());
        } catch (Exception e) {
            HSMLog.e(e);
            return false;
        }
    }

    /**
     * Saves last image received in from the camera in jpg format in the specified file location.
     *
     * @param filePath Path to save the image to.
     * @param jpegQuality jpeg quality of image.
     * @return True: Successfully saved last image. False: Failure saving last image.
     */
    public boolean saveLastImageAsJpg(String filePath, int jpegQuality) {
        try {
            HSMLog.trace();

            // Unlike the raw and PNG savers, this refetches the controller and overwrites the
            // field. A controller released by releaseCameraConnection is therefore replaced here.
            cameraController = CameraController.getInstance(context);

            if (cameraController == null) {
                return false;
            }

            byte[] frame = cameraController.getLastFrame();
            if (frame == null)
                return false;

            return BarcodeImages.saveBitmapJpeg(filePath, frame, cameraController.getFrameWidth(), cameraController.getFrameHeight(), jpegQuality);
        } catch (Exception e) {
            HSMLog.e(e);
            return false;
        }
    }


    /**
     * Acquires most recent image from camera.
     *
     * @return Bitmap containing image captured from the camera.
     */
    public Bitmap getLastImage() {
        try {
            HSMLog.trace();

            // Refetches the controller and stores it in the field, as saveLastImageAsJpg does.
            cameraController = CameraController.getInstance(context);

            byte[] frame;
            if (cameraController == null) {
                return null;
            }

            frame = cameraController.getLastFrame();
            if (frame == null)
                return null;

            return BarcodeImages.toBitmap(frame, cameraController.getFrameWidth(), cameraController.getFrameHeight());
        } catch (Exception e) {
            HSMLog.e(e);
            return null;
        }
    }

    /**
     * This function will return a bitmap extracted from the last camera image, cropped
     * to the bounds passed in.
     *
     * @param barcodeBounds The bounds to crop to.
     * @return Bitmap containing the crop.
     */
    public Bitmap getLastBarcodeImage(BarcodeBounds barcodeBounds) {
        try {
            HSMLog.trace();

            cameraController = CameraController.getInstance(context);
            byte[] frame;

            if (cameraController == null) {
                return null;
            }

            frame = cameraController.getLastFrame();
            if (frame == null)
                return null;

            // The crop is encoded to JPEG bytes, then decoded back into a Bitmap for the caller.
            byte[] jpegBytes = BarcodeImages.cropToJpegBytes(frame, cameraController.getFrameWidth(), cameraController.getFrameHeight(), barcodeBounds);
            return BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);
        } catch (Exception e) {
            HSMLog.e(e);
            return null;
        }
    }

    /**
     * This will return the decoder version.
     *
     * @return Version of the scanning engine in string format.
     */
    public String getDecoderVersion() {
        try {
            HSMLog.trace();

            if (decodeManager == null) {
                return "";
            }

            // Joins the reports for engines 0, 1 and 2 and the LM revision. No separators are
            // added between the engine reports.
            return decodeManager.ReportDecoderVersion(0) +
                    decodeManager.ReportDecoderVersion(1) +
                    decodeManager.ReportDecoderVersion(2) +
                    "LM Version: " + decodeManager.GetLMRevision();
        } catch (Exception e) {
            HSMLog.e(e);
            return "";
        }
    }

    /**
     * Launches the scanning activity to decode a single barcode.
     */
    public void scanBarcode() {
        try {
            HSMLog.trace();

            if (decodeManager != null) {
                // Requests within 350 ms of the last accepted one are logged and dropped. Example:
                // accepted at t=1000, a call at 1300 is dropped, a call at 1351 is accepted.
                // lastScanTime starts at 0, so the first call always passes.
                if (System.currentTimeMillis() - lastScanTime > 350) {
                    lastScanTime = System.currentTimeMillis();
                    context.startActivity(scanIntent);
                } else {
                    Log.d("HSMDecoder", "ScanLockoutOccurred!");
                }
            } else {
                // Shown instead of scanning when the decode manager could not be obtained.
                Toast.makeText(context, "Your trial period has ended, this software is no longer valid!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * Launches the scanning activity in a new task to decode a single barcode.
     */
    public void scanBarcodeScanWedge() {
        try {
            HSMLog.trace();
            if (decodeManager != null) {
                if (System.currentTimeMillis() - lastScanTime > 350) {
                    lastScanTime = System.currentTimeMillis();
                    // A copy gets the flag, so later ordinary scans keep their own task.
                    context.startActivity(new Intent(scanIntent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    Log.d("HSMDecoder", "ScanLockoutOccurred!");
                }
            } else {
                Toast.makeText(context, "Your trial period has ended, this software is no longer valid!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * Starts a full resolution capture of a camera frame.
     */
    public void scanBarcodeFullResolution() {
        try {
            HSMLog.trace();

            if (decodeManager != null) {
                if (System.currentTimeMillis() - lastScanTime > 350) {
                    lastScanTime = System.currentTimeMillis();
                    // Shares the same 350 ms lockout as the activity-based scans.
                    CameraCapture.capture(context);
                } else {
                    Log.d("HSMDecoder", "ScanLockoutOccurred!");
                }
            } else {
                Toast.makeText(context, "Your trial period has ended, this software is no longer valid!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * <p/>
     * Enables a symbology to be decoded against.
     *
     * @param symbology The symbologies you want to enable.
     * @return true if a valid symbology, false if an error occurred which may be caused by an invalid symbology passed in.
     */
    public boolean enableSymbology(int symbology) {
        try {
            // Wraps the single ID so both overloads follow the same rules.
            int[] set = {symbology};
            return enableSymbology(set);
        } catch (Exception e) {
            HSMLog.e(e);
            return false;
        }
    }

    /**
     * <p/>
     * Enables a symbology to be decoded against.
     *
     * @param symbologies The symbology array you want to enable.
     * @return true if all symbologies are valid, false if an error occurred which may be caused by an invalid symbology passed in.
     */
    public boolean enableSymbology(int[] symbologies) {
        try {
            HSMLog.trace();

            // Starts true, so an empty array returns true. &= does not short-circuit, so every ID
            // is attempted even after a failure, and the result is true only if every SetProperty
            // returned 1.
            boolean result = true;
            for (int i = 0; i < symbologies.length; ++i) {
                // IDs 1 to 30 are postal groups. Each is written as the value of the one property
                // 437321729, so all groups share that single setting instead of having their own.
                if (symbologies[i] > 0 && symbologies[i] <= 30) {
                    // Postal groups are set through the postal group property
                    result &= decodeManager.SetProperty(437321729, symbologies[i]) == 1;
                } else {
                    // Most symbologies are enabled with 1. The cases below take the listed values
                    // instead. IDs not named here, including 0 and negatives, are set directly
                    // with 1.
                    int value = 1;
                    switch (symbologies[i]) {
                        case Symbology.DATAMATRIX:
                        case Symbology.AZTEC:
                            value = 3;
                            break;
                        case Symbology.MAXICODE:
                            value = 127;
                            break;
                        case Symbology.QR:
                            value = 15;
                            break;
                        default:
                    }

                    result &= decodeManager.SetProperty(symbologies[i], value) == 1;
                }
            }
            return result;
        } catch (Exception e) {
            HSMLog.e(e);
            return false;
        }
    }

    /**
     * <p/>
     * Disables the specified symbology, thus not allowing any further scans to find/decode these symbologies.
     *
     * @param symbology The symbology you want to disable.
     */
    public void disableSymbology(int symbology) {
        try {
            int[] set = {symbology};
            disableSymbology(set);
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * <p/>
     * Disables the specified symbology, thus not allowing any further scans to find/decode these symbologies.
     *
     * @param symbologies The symbology array you want to disable.
     */
    public void disableSymbology(int[] symbologies) {
        try {
            HSMLog.trace();

            // Return values are ignored, so this reports no failure. A null decode manager throws
            // on the first ID and leaves the rest unchanged.
            for (int i = 0; i < symbologies.length; ++i) {
                if (symbologies[i] > 0 && symbologies[i] <= 30) {
                    // Any postal group ID clears the shared postal property. This turns off
                    // whichever group is set, not only the one passed.
                    decodeManager.SetProperty(437321729, 0);
                } else {
                    decodeManager.SetProperty(symbologies[i], 0);
                }
            }
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * This will tell you if the symbology is enabled or not.
     *
     * @param symbology The symbology you want to query.
     * @return True if the symbology is enabled, false otherwise.
     */
    public boolean isSymbologyEnabled(int symbology) {
        try {
            HSMLog.trace();

            // Postal groups (IDs 1 to 30) are enabled when the shared postal property holds that
            // group. Otherwise any nonzero value counts as enabled, so the values 3, 15 and 127
            // written by enableSymbology all read as enabled. A null decode manager ends in the
            // catch and returns false.
            if (symbology > 0 && symbology <= 30)
                return decodeManager.GetProperty(437321729) == symbology;
            return decodeManager.GetProperty(symbology) != 0;
        } catch (Exception e) {
            HSMLog.e(e);
            return false;
        }
    }

    /**
     * Sets a custom, manually written OCR template.
     *
     * @param template byte array containing the template data.
     */
    public void setOCRUserTemplate(byte[] template) {
        try {
            HSMLog.trace();

            decodeManager.SetStringProperty(-1711091710, template);
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * Sets the active OCR template.
     *
     * @param templateFlag Flag for the OCR template you want to activate.
     */
    public void setOCRActiveTemplate(int templateFlag) {
        try {
            HSMLog.trace();

            decodeManager.SetProperty(453169155, templateFlag);
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * Enable or diable the sound when a barcode is decoded.
     *
     * @param enable true to enable sound playing on decode.
     */
    public void enableSound(boolean enable) {
        try {
            HSMLog.trace();

            defaultPlugin.enableSound(enable);
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * Enable or diable the aimer before decoding.
     *
     * @param enable true to enable adding of the aimer upon camera preview.
     */
    public void enableAimer(boolean enable) {
        try {
            HSMLog.trace();

            defaultPlugin.enableAimer(enable);
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * Enable or diable flash on decode.
     *
     * @param enabledOnDecode true to enable decoding with the flash.
     */
    public void enableFlashOnDecode(boolean enabledOnDecode) {
        try {
            HSMLog.trace();

            // The only defaultPlugin user here that checks for null. The others rely on the
            // surrounding catch.
            if (defaultPlugin != null) {
                defaultPlugin.enableFlash(enabledOnDecode);
            }
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * Enables autocontrast on OCR text.
     *
     * @param enable True for enabled.
     */
    public void enableAutoContrastText(boolean enable) {
        try {
            HSMLog.trace();

            defaultPlugin.enableAutoContrastText(enable);
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * This will tell you if flashOnDecode is enabled.
     *
     * @return True if flash on decode is enabled.
     */
    public boolean isFlashOnDecodeEnabled() {
        try {
            HSMLog.trace();

            return defaultPlugin.isFlashEnabled();
        } catch (Exception e) {
            HSMLog.e(e);
            return false;
        }
    }

    /**
     * This will toggle the flash.
     *
     * @param enabled true to enable.
     */
    public void toggleFlash(boolean enabled) {
        try {
            HSMLog.trace();

            if (cameraController != null) {
                cameraController.setFlash(enabled);
            }
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * This will tell you if the flash is toggled on or not.
     *
     * @return bool true if the flash is on.
     */
    public boolean isFlashToggled() {
        try {
            HSMLog.trace();

            if (cameraController == null) {
                return false;
            }

            return cameraController.isFlashOn();
        } catch (Exception e) {
            HSMLog.e(e);
            return false;
        }
    }

    /**
     * Set the default color of the aimer for decoding.
     *
     * @param color The color in integer term.
     */
    public void setAimerColor(int color) {
        try {
            HSMLog.trace();

            defaultPlugin.setAimerColor(color);
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * Overloaded for simple int setting.
     *
     * @param r red
     * @param g green
     * @param b blue
     */
    public void setAimerColor(int r, int g, int b) {
        try {
            setAimerColor(Color.rgb(r, g, b));
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * Sets the default text shown on the overlay during decoding.
     *
     * @param text The text to be shown.
     */
    public void setOverlayText(String text) {
        try {
            HSMLog.trace();

            defaultPlugin.setText(text);
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * Sets the text color during the decode.
     *
     * @param color default integer color.
     */
    public void setOverlayTextColor(int color) {
        try {
            HSMLog.trace();

            defaultPlugin.setTextColor(color);
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * Overload for easier setting of color.
     *
     * @param r red
     * @param g green
     * @param b blue
     */
    public void setOverlayTextColor(int r, int g, int b) {
        try {
            setOverlayTextColor(Color.rgb(r, g, b));
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * Set the windowing mode for the decoder: OFF, CENTERING or WINDOWING.
     *
     * @param windowMode The windowMode to set.
     */
    public void setWindowMode(WindowMode windowMode) {
        try {
            HSMLog.trace();

            // 436211723 is the windowing mode property
            switch (windowMode) {
                case OFF:
                    setDecoderProperty(436211723, 0);
                    break;
                case CENTERING:
                    setDecoderProperty(436211723, 2);
                    break;
                case WINDOWING:
                    setDecoderProperty(436211723, 3);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * <p/>
     * Gets the windowing mode currently set on the decoder. Unknown values
     * default to WindowMode.OFF.
     *
     * @return The WindowMode enum.
     */
    public WindowMode getWindowMode() {
        try {
            HSMLog.trace();

            // default sits with case 0, so unknown values map to OFF. This includes the -1
            // returned when the decoder is unavailable.
            switch (getDecoderProperty(436211723)) {
                default:
                case 0:
                    return WindowMode.OFF;
                case 2:
                    return WindowMode.CENTERING;
                case 3:
                    return WindowMode.WINDOWING;
            }
        } catch (Exception e) {
            HSMLog.e(e);
            return WindowMode.OFF;
        }
    }

    /**
     * Sets the area of the image to decode in. This is used during the WINDOWING mode.
     *
     * @param left   The left edge of the rectangular region, in percent of the image width.
     * @param right  The right edge of the rectangular region, in percent of the image width.
     * @param top    The top edge of the rectangular region, in percent of the image height.
     * @param bottom The bottom edge of the rectangular region, in percent of the image height.
     */
    public void setWindow(int left, int right, int top, int bottom) {
        try {
            HSMLog.trace();

            // Values go to the decoder unchanged, with no bounds check against the frame size.
            // They take effect only in WINDOWING mode.
            setDecoderProperty(436211726, left);
            setDecoderProperty(436211727, right);
            setDecoderProperty(436211724, top);
            setDecoderProperty(436211725, bottom);
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * <p/>
     * Grabs the window region set on the decoder.
     * <p/>
     * An array of ints where [0] is left, [1] is right, [2] is top, and [3] is bottom, each in
     * percent of the image.
     *
     * @return A new int array with the 4 points of the rectangular region stored inside it.
     */
    public int[] getWindow() {
        try {
            HSMLog.trace();

            // Each entry is -1 if the decoder is unavailable, since getDecoderProperty returns -1
            // then.
            int[] window = new int[4];
            window[0] = getDecoderProperty(436211726);
            window[1] = getDecoderProperty(436211727);
            window[2] = getDecoderProperty(436211724);
            window[3] = getDecoderProperty(436211725);
            return window;
        } catch (Exception e) {
            HSMLog.e(e);
            return null;
        }
    }

    /**
     * Gets the value saved in a decoder property.
     *
     * @param propertyId The integer associated with the property you wish to retrieve.
     * @return The integer associated with the property ID, or -1 if the decoder is unavailable or an error occurred.
     */
    public int getDecoderProperty(int propertyId) {
        try {
            HSMLog.trace();

            if (decodeManager == null) {
                return -1;
            }
            // Returns the raw engine value. -1 is also used here to signal no decoder, so callers
            // cannot tell the two apart.
            return decodeManager.GetProperty(propertyId);
        } catch (Exception e) {
            HSMLog.e(e);
            return -1;
        }
    }

    /**
     * Sets the value in a decoder property.
     *
     * @param propertyId The id of the property you want to set.
     * @param value      The value to set.
     * @return The decoder's result, or -1 if the decoder is unavailable or an error occurred.
     */
    public int setDecoderProperty(int propertyId, int value) {
        try {
            HSMLog.trace();

            if (decodeManager == null) {
                return -1;
            }
            return decodeManager.SetProperty(propertyId, value);
        } catch (Exception e) {
            HSMLog.e(e);
            return -1;
        }
    }

    /**
     * Releases the camera connection.
     *
     * @return True if camera release completed successfully.
     */
    public boolean releaseCameraConnection() {
        // Releases the controller singleton but leaves the cameraController field as it was.
        // initCameraConnection and the JPEG and bitmap getters refetch it.
        HSMLog.trace();
        try {
            CameraController.releaseInstance();
            return true;
        } catch (Exception e) {
            HSMLog.e(e);
        }
        return false;
    }

    /**
     * Initializes a camera connection and opens the camera.
     *
     * @return Success/failure of the camera connection.
     */
    public boolean initCameraConnection() {
        HSMLog.trace();

        try {
            // Refetches the controller before opening so a prior releaseCameraConnection is
            // undone. Any exception, including from openCamera, yields false.
            cameraController = CameraController.getInstance(context);
            cameraController.openCamera();
            return true;
        } catch (Exception e) {
            HSMLog.e(e);
        }
        return false;
    }

    /**
     * This function will return a handle to the Android camera implementation.
     * This will open the camera if you have not already done so.
     *
     * @return Camera object if successful, null otherwise.
     */
    public Camera getCamera() {
        HSMLog.trace();

        try {
            if (cameraController == null) {
                return null;
            }
            // Asks the controller to open the camera on every call before returning its handle.
            cameraController.openCamera();
            return cameraController.getCamera();
        } catch (Exception e) {
            HSMLog.e(e);
        }
        return null;
    }

    /**
     * Decodes a given image to return a result set.
     *
     * @param rawData raw bitmap bytes.
     * @param width   width of bitmap.
     * @param height  height of bitmap.
     * @return DecodeResult object array.
     */
    public HSMDecodeResult[] decodeImage(byte[] rawData, int width, int height) {
        HSMLog.trace();

        try {
            if (decodeManager == null) {
                return null;
            }

            // Returns null if the decoder is unavailable or decode throws. rawData, width and
            // height are passed through unchecked.
            return decodeManager.decode(rawData, width, height);
        } catch (Exception e) {
            HSMLog.e(e);
        }
        return null;
    }
}

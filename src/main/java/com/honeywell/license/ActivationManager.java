package com.honeywell.license;

import android.content.Context;

import com.honeywell.barcode.DecodeManager;

/**
 * Holds one process-wide activation flag, set by whichever call finished last.
 */
public class ActivationManager {
    /**
     * Written by the async worker threads as well as by callers.
     */
    private static boolean activated = false;

    /**
     * Reports only what the last activate or deactivate call here returned; it does not query the
     * decoder.
     */
    public static boolean isActivated() {
        return activated;
    }

    /**
     * Gets the description for the last error returned by the license manager.
     *
     * @param context Android context object
     * @return error description string
     */
    public static String getLastErrorString(Context context) {
        return DecodeManager.getInstance(context).GetLastLMErrorString();
    }

    /**
     * Activates the decoder online.
     *
     * @param loginId login ID
     * @return ActivationResult determining the result of the operation
     */
    public static ActivationResult activate(Context context, String loginId) {
        // The decoder's integer code is mapped to ActivationResult.
        ActivationResult result = ActivationResult.fromInt(DecodeManager.getInstance(context).activate(loginId));

        // Any result other than SUCCESS clears the flag, even if it was set before.
        activated = result == ActivationResult.SUCCESS;

        return result;
    }

    /**
     * Runs an online activation on a new thread.
     * The result is passed to the specified response listener.
     *
     * @param loginId login ID
     * @param listener The response listener
     */
    public static void activateAsync(Context context, String loginId, ActivationResponseListener listener) {
        try {
            // The listener runs on this new thread, not the caller's thread.
            Runnable runnable = new ActivateTask(context, loginId, listener);
            Thread thread = new Thread(runnable);
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onActivationComplete(ActivationResult.FAILED_UNKNOWN);
            }
        }
    }

    /**
     * Activates the decoder with local license data.
     *
     * @param loginId login ID
     * @param licenseData The activation license data
     * @return ActivationResult determining the result of the operation
     */
    public static ActivationResult activate(Context context, String loginId, byte[] licenseData) {
        // licenseData goes to the decoder unchanged.
        ActivationResult result = ActivationResult.fromInt(DecodeManager.getInstance(context).activateWithLocalFile(loginId, licenseData));

        // Any result other than SUCCESS clears the flag.
        activated = result == ActivationResult.SUCCESS;

        return result;
    }

    /**
     * Runs an activation with local license data on a new thread.
     * The result is passed to the specified response listener.
     *
     * @param loginId login ID
     * @param licenseData The activation license data
     * @param listener The response listener
     */
    public static void activateAsync(Context context, String loginId, byte[] licenseData,
                                     ActivationResponseListener listener) {
        try {
            // The listener is called from the worker thread after the activation returns.
            Runnable runnable = new ActivateLocalFileTask(context, loginId, licenseData, listener);
            Thread thread = new Thread(runnable);
            thread.start();
        } catch (Exception e) {
            // On failure to start, the listener gets FAILED_UNKNOWN on the calling thread.
            e.printStackTrace();
            if (listener != null) {
                listener.onActivationComplete(ActivationResult.FAILED_UNKNOWN);
            }
        }
    }

    /**
     * Activates the decoder against a local license server.
     *
     * @param loginId login ID
     * @param serverName license server name
     * @param licenseData The activation license data
     * @return ActivationResult determining the result of the operation
     */
    public static ActivationResult activate(Context context, String loginId, String serverName, byte[] licenseData) {
        // serverName and licenseData are both passed to the decoder unchanged.
        ActivationResult result = ActivationResult.fromInt(DecodeManager.getInstance(context).activateWithLocalServer(loginId,
                                                             serverName,
                                                             licenseData));

        // Any result other than SUCCESS clears the flag.
        activated = result == ActivationResult.SUCCESS;

        return result;
    }

    /**
     * Runs an activation against a local license server on a new thread.
     * The result is passed to the specified response listener.
     *
     * @param loginId login ID
     * @param serverName license server name
     * @param licenseData The activation license data
     * @param listener The response listener
     */
    public static void activateAsync(Context context, String loginId, String serverName,
                                     byte[] licenseData, ActivationResponseListener listener) {
        try {
            // The listener is called from the worker thread.
            Runnable runnable = new ActivateServerTask(context, loginId, serverName, licenseData, listener);
            Thread thread = new Thread(runnable);
            thread.start();
        } catch (Exception e) {
            // On failure to start, the listener gets FAILED_UNKNOWN on the calling thread.
            e.printStackTrace();
            if (listener != null) {
                listener.onActivationComplete(ActivationResult.FAILED_UNKNOWN);
            }
        }
    }

    /**
     * Deactivates the decoder online.
     *
     * @param loginId login ID
     * @return ActivationResult determining the result of the operation
     */
    public static ActivationResult deactivate(Context context, String loginId) {
        // Uses the same result mapping as activate.
        ActivationResult result = ActivationResult.fromInt(DecodeManager.getInstance(context).deactivate(loginId));

        activated = result != ActivationResult.SUCCESS;

        // Returns the decoder's result as is.
        return result;
    }

    /**
     * Runs an online deactivation on a new thread.
     * The result is passed to the specified response listener.
     *
     * @param loginId login ID
     * @param listener The response listener
     */
    public static void deactivateAsync(Context context, String loginId, ActivationResponseListener listener) {
        try {
            // The listener is called from the worker thread.
            Runnable runnable = new DeactivateTask(context, loginId, listener);
            Thread thread = new Thread(runnable);
            thread.start();
        } catch (Exception e) {
            // On failure to start, the listener gets FAILED_UNKNOWN on the calling thread.
            e.printStackTrace();
            if (listener != null) {
                listener.onActivationComplete(ActivationResult.FAILED_UNKNOWN);
            }
        }
    }

    /**
     * Deactivates the decoder against a local license server.
     *
     * @param loginId login ID
     * @param serverName license server name
     * @param licenseData The activation license data
     * @return ActivationResult determining the result of the operation
     */
    public static ActivationResult deactivate(Context context, String loginId, String serverName,
                                              byte[] licenseData) {
        // Uses the same result mapping as activate.
        ActivationResult result = ActivationResult.fromInt(DecodeManager.getInstance(context).deactivateLocal(loginId,
                                                               serverName,
                                                               licenseData));

        activated = result != ActivationResult.SUCCESS;

        return result;
    }

    /**
     * Runs a deactivation against a local license server on a new thread.
     * The result is passed to the specified response listener.
     *
     * @param loginId login ID
     * @param serverName license server name
     * @param licenseData The activation license data
     * @param listener The response listener
     */
    public static void deactivateAsync(Context context, String loginId, String serverName, byte[] licenseData,
                                             ActivationResponseListener listener) {
        try {
            // The listener is called from the worker thread.
            Runnable runnable = new DeactivateLocalTask(context, loginId, serverName, licenseData, listener);
            Thread thread = new Thread(runnable);
            thread.start();
        } catch (Exception e) {
            // On failure to start, the listener gets FAILED_UNKNOWN on the calling thread.
            e.printStackTrace();
            if (listener != null) {
                listener.onActivationComplete(ActivationResult.FAILED_UNKNOWN);
            }
        }
    }
}

package com.honeywell.misc;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * Collects device and app identity for the decoder as a byte string.
 */
public final class DeviceInfo
{
    /**
     * Gather basic device and application information as a null-terminated JSON string.
     * The device ID is a name-based UUID of the Android ID.
     * The application ID is the app package and its label.
     *
     * @param context Android context object
     * @return device-specific info: hardware, software, app ID and device ID
     */
    public static byte[] getDeviceInfo(Context context) {
        String hardwareInfo = Build.MANUFACTURER + " " + Build.MODEL;
        String softwareInfo = Build.VERSION.RELEASE;
        String appId = getAppId(context);
        String deviceId = getDeviceId (context);

        // Values are inserted without JSON escaping, so a quote in any field changes the
        // structure.
        String deviceInfo = String.format("{\"hw\":\"%s\",\"sw\":\"%s\",\"app\":\"%s\",\"id\":\"%s\"}", hardwareInfo, softwareInfo, appId, deviceId);
        // Uses the platform default charset.
        byte[] bytes = deviceInfo.getBytes();
        // One extra byte for the terminating zero, so the length is the JSON length plus one.
        byte[] result = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, result, 0, bytes.length);
        result[bytes.length] = 0;

        return result;
    }

    // Application package name followed by the application label.
    private static String getAppId(Context context) {
        try {
            // Any failure, including a missing label, yields an empty ID instead of an exception.
            String appId = context.getApplicationContext().getPackageName();
            String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();

            return appId + "." + appName;

        } catch (Exception e) {
            return "";
        }
    }

    // Name-based UUID derived from the Android ID.
    private static String getDeviceId(Context context) {
        try {
            // Returns null when no Android ID is set; getBytes then throws and the ID becomes
            // empty.
            String serialNumber = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // Name-based (MD5, version 3) UUID: the same Android ID always gives the same UUID.
            UUID uuid = UUID.nameUUIDFromBytes(serialNumber.getBytes());

            return uuid.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

/*
 * Three static methods, each taking a Context; readStoredLicense is the only public one and is
 * declared to return byte[]. Each method throws java.lang.Error as soon as it is entered, so none
 * of them returns a value to its caller.
 */
package com.mellavel;

import android.content.Context;

public final class ActivationStorage {

    public static byte[] readStoredLicense(Context context) {
        throw new Error("Unresolved compilation problems: \n\tType mismatch: cannot convert from String to Context\n\tType mismatch: cannot convert from byte[] to Context\n\tlength cannot be resolved or is not a field\n\tlength cannot be resolved or is not a field\n\tThe type of the expression must be an array type but it resolved to Object\n\tlength cannot be resolved or is not a field\n\tType mismatch: cannot convert from Object to byte[]\n");
    }

    private static String readLicenseKey(Context context) {
        throw new Error("Unresolved compilation problem: \n\tType mismatch: cannot convert from String to Context\n");
    }

    private static String readSettingString(Context context) {
        throw new Error("Unresolved compilation problem: \n\tSettings cannot be resolved\n");
    }

}

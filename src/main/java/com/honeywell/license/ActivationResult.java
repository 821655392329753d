/*
 * Two-valued licence outcome.
 */
package com.honeywell.license;

/**
 * The result of an activation or deactivation.
 */
public enum ActivationResult {
    SUCCESS,
    FAILED_UNKNOWN;

    /**
     * Maps the licence manager's status: 1 is success, any other value a failure.
     */
    public static ActivationResult fromInt(int status) {
        // For example, 1 maps to SUCCESS, while 0, 2 or -1 map to FAILED_UNKNOWN.
        return status == 1 ? SUCCESS : FAILED_UNKNOWN;
    }
}

/*
 * Single-method callback through which the asynchronous activation calls answer.
 */
package com.honeywell.license;

/**
 * Receives the result of an asynchronous activation or deactivation.
 */
public interface ActivationResponseListener {

    public void onActivationComplete(ActivationResult result);
}

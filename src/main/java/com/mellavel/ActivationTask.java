/*
 * A Runnable built from a context, a key, a server string, a data array and an
 * ActivationResponseListener. Both the constructor and run throw java.lang.Error unconditionally,
 * so constructing an instance never completes and no listener is ever called back.
 */
package com.mellavel;

import android.content.Context;

import com.honeywell.license.ActivationResponseListener;

/**
 * Package-private Runnable, so only code in com.mellavel can create or schedule it.
 */
final class ActivationTask implements Runnable {

    ActivationTask(Context context, String key, String server, byte[] data, ActivationResponseListener listener) {
        throw new Error("Unresolved compilation problems: \n\tActivationResponseListener cannot be resolved to a type\n\tActivationResult cannot be resolved to a type\n\tActivationManager cannot be resolved\n\ta cannot be resolved or is not a field\n\tb cannot be resolved or is not a field\n\tc cannot be resolved or is not a field\n\td cannot be resolved or is not a field\n\te cannot be resolved or is not a field\n\te cannot be resolved or is not a field\n");
    }

    /**
     * Overrides Runnable.run, and each call throws Error instead of returning.
     */
    @Override
    public final void run() {
        throw new Error("Unresolved compilation problems: \n\tActivationResult cannot be resolved to a type\n\tActivationManager cannot be resolved\n\ta cannot be resolved or is not a field\n\tb cannot be resolved or is not a field\n\tc cannot be resolved or is not a field\n\td cannot be resolved or is not a field\n\te cannot be resolved or is not a field\n\te cannot be resolved or is not a field\n");
    }
}

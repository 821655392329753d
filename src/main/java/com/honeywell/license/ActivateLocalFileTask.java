/*
 * Runnable that ActivationManager.activateAsync starts for a local-file activation. Its run calls
 * the synchronous activate overload, which updates the shared activated flag, and passes the
 * result to the listener, if any, on that worker thread.
 */
package com.honeywell.license;

import android.content.Context;

final class ActivateLocalFileTask implements Runnable
{
    final Context context;
    final String loginId;
    final byte[] licenseData;
    final ActivationResponseListener listener;

    ActivateLocalFileTask(Context context, String loginId, byte[] licenseData, ActivationResponseListener listener)
    {
        this.context = context;
        this.loginId = loginId;
        this.licenseData = licenseData;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        ActivationResult result = ActivationManager.activate(context, loginId, licenseData);
        if (listener != null) {
            listener.onActivationComplete(result);
        }
    }
}

/*
 * Runnable that ActivationManager.activateAsync starts for a license-server activation. Its run
 * calls the synchronous activate overload taking the server name, which updates the shared
 * activated flag, and passes the result to the listener, if any, on that worker thread.
 */
package com.honeywell.license;

import android.content.Context;

final class ActivateServerTask implements Runnable
{
    final Context context;
    final String loginId;
    final String serverName;
    final byte[] licenseData;
    final ActivationResponseListener listener;

    ActivateServerTask(Context context, String loginId, String serverName, byte[] licenseData, ActivationResponseListener listener)
    {
        this.context = context;
        this.loginId = loginId;
        this.serverName = serverName;
        this.licenseData = licenseData;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        ActivationResult result = ActivationManager.activate(context, loginId, serverName, licenseData);
        if (listener != null) {
            listener.onActivationComplete(result);
        }
    }
}

/*
 * Runnable that ActivationManager.activateAsync starts for an online activation. Its run calls the
 * synchronous activate overload, which sets the shared activated flag, and passes the result to
 * any listener on the worker thread.
 */
package com.honeywell.license;

import android.content.Context;

final class ActivateTask implements Runnable
{
    final Context context;
    final String loginId;
    final ActivationResponseListener listener;

    ActivateTask(Context context, String loginId, ActivationResponseListener listener)
    {
        this.context = context;
        this.loginId = loginId;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        ActivationResult result = ActivationManager.activate(context, loginId);
        if (listener != null) {
            listener.onActivationComplete(result);
        }
    }
}

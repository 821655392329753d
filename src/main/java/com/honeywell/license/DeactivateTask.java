/*
 * Runnable that ActivationManager.deactivateAsync starts for an online deactivation. Its run calls
 * the synchronous deactivate overload, which clears the shared activated flag on success and sets
 * it otherwise, then passes the result to any listener.
 */
package com.honeywell.license;

import android.content.Context;

final class DeactivateTask implements Runnable
{
    final Context context;
    final String loginId;
    final ActivationResponseListener listener;

    DeactivateTask(Context context, String loginId, ActivationResponseListener listener)
    {
        this.context = context;
        this.loginId = loginId;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        ActivationResult result = ActivationManager.deactivate(context, loginId);
        if (listener != null) {
            listener.onActivationComplete(result);
        }
    }
}

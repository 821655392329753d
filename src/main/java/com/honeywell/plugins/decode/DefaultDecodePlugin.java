package com.honeywell.plugins.decode;

import android.content.Context;

import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.DecodeBasePlugin;
import com.honeywell.plugins.PluginResultListener;

import java.util.List;

/**
 * Default decode plugin.
 *
 * This plugin delivers the first decode results to its listeners and then finishes.
 */
public class DefaultDecodePlugin extends DecodeBasePlugin
{
    /**
     * Constructor.
     *
     * @param context the host activity's context
     */
    public DefaultDecodePlugin(Context context)
    {
        super(context);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onDecode(HSMDecodeResult[] hsmDecodeResults)
    {
        // Exceptions from the base class or from listeners are only logged and never reach the
        // caller.
        try {
            super.onDecode(hsmDecodeResults);

            // Play a beep when a barcode is decoded.
            beepIfSoundEnabled();

            // Stop the plugin, then send decode results.
            finish();

            // Each listener is cast to DecodeResultListener. A listener of another type makes the
            // cast throw, and the catch below logs it, so the listeners after it receive nothing.
            for (PluginResultListener listener : (List<PluginResultListener>)getResultListeners()) {
                DecodeResultListener decodeResultListener = (DecodeResultListener)listener;
                decodeResultListener.onHSMDecodeResult(hsmDecodeResults);
            }
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    @Override
    protected void onDecodeFailed()
    {
        super.onDecodeFailed();
    }

    @Override
    protected void onImage(byte[] image, int width, int height)
    {
        super.onImage(image, width, height);
    }
}

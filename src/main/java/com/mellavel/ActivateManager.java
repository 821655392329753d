/*
 * Passes the context and key to ActivationManager.activate and returns the toString text of the
 * result it gives back.
 */
package com.mellavel;

import android.content.Context;

import com.honeywell.license.ActivationManager;
import com.honeywell.license.ActivationResult;

public class ActivateManager {

    public static String activate(Context context, String key){

        String result = "";

        ActivationResult activationResult = ActivationManager.activate(context, key);
        result = activationResult.toString();
        return result;

    }



}

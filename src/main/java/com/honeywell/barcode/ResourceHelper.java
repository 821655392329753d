/*
 * Resolves resource ids by type and name at run time.
 */
package com.honeywell.barcode;

import android.content.Context;

/**
 * Looks up the library's resources by name, so that they resolve in the host application's package.
 */
public final class ResourceHelper {

    /**
     * @param context the context whose package holds the resource
     * @param type    the resource type, such as "raw" or "layout"
     * @param name    the resource name
     * @return the resource id, or 0 when there is no such resource
     */
    public static int getResourceId(Context context, String type, String name) {
        // The lookup is done in the given context's package, so callers must handle a result of 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

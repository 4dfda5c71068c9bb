/*
 * Finds a string resource id from its name at run time, searching the resources of the given
 * context's own package.
 */
package com.huawei.idcservice.util;

import android.content.Context;

/**
 * Looks up resource ids by name.
 */
public final class CPResourceUtil {
    private CPResourceUtil() {
    }

    /**
     * Id of the string resource named {@code name} in the app package, 0 when there is none.
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}

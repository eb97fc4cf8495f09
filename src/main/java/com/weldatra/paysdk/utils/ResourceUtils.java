/*
 * Resolves resource ids from their string names at run time, so layouts, views and drawables are
 * found by name.
 */
package com.weldatra.paysdk.utils;

import android.content.Context;

/** Looks resources up by name in the app's own package (0 if missing). */
public class ResourceUtils {
    public static int getResourceId(Context context, String type, String name) {
        // getIdentifier takes the name first and the type second, the reverse of this method's
        // order, and returns 0 when nothing matches.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, "layout", name);
    }

    public static int getViewId(Context context, String name) {
        return getResourceId(context, "id", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, "drawable", name);
    }
}

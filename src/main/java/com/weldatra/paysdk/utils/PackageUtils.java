/*
 * Reads an installed package's version code through the PackageManager, with flags 0 since only
 * the version is needed.
 */
package com.weldatra.paysdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {
    /** Version code of an installed package; throws if it is not installed. */
    public static int getVersionCode(Context context, String packageName) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
    }
}

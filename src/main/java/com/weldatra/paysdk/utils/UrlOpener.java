/*
 * Starts a view intent for the parsed address, with the new-task flag so a non-Activity context
 * can start it; if no app handles it, startActivity throws.
 */
package com.weldatra.paysdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens a web address in the browser. */
public class UrlOpener {
    public static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

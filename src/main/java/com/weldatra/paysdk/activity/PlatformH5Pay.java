/*
 * Wraps one PlatformH5PayDialog at a time: show builds a new dialog on the activity's fragment
 * manager and keeps it, so that finishPay can dismiss it.
 */
package com.weldatra.paysdk.activity;

import android.app.Activity;
import android.content.Context;

import com.weldatra.paysdk.dialog.PlatformH5PayDialog;

/** Opens and closes the pay dialog for PayManager. */
public class PlatformH5Pay {
    private final Context context;
    private PlatformH5PayDialog launcher;

    public PlatformH5Pay(Context context) {
        this.context = context;
    }

    public PlatformH5PayDialog show() {
        // Each call to show replaces the kept dialog, so finishPay closes only the latest one.
        launcher = new PlatformH5PayDialog(context);
        // The context must be an Activity, or this cast throws a ClassCastException.
        return launcher.showDialog(context, ((Activity) context).getFragmentManager());
    }

    public void finishPay() {
        launcher.dismissDialog();
    }
}

/*
 * Builds a two-button AlertDialog in one static call.
 */
package com.weldatra.paysdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** A title, a message, and an OK button that runs the listener; cancel only closes. */
public class TipDialog extends AlertDialog {

    protected TipDialog(Context context) {
        super(context);
    }

    public static TipDialog create(Context context, String title, String message, Context appContext,
                                   String okText, String cancelText, final View.OnClickListener okListener) {
        // Final so that the anonymous listener can reach it and look up the tapped button.
        final TipDialog dialog = new TipDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Adapts AlertDialog's DialogInterface listener to a View listener, passing the positive
        // button itself as the view; with a null okListener the button only closes the dialog.
        dialog.setButton(BUTTON_POSITIVE, okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (okListener != null) {
                    okListener.onClick(dialog.getButton(which));
                }
            }
        });
        dialog.setButton(BUTTON_NEGATIVE, cancelText, (DialogInterface.OnClickListener) null);
        return dialog;
    }
}

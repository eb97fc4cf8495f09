/*
 * Both methods receive the form fields as raw strings; submit gets the password twice, and this
 * interface leaves matching the two to the implementation.
 */
package com.weldatra.paysdk.callback;

import android.view.View;

/** What the register dialog asks of its host: an SMS code, and the register itself. */
public interface RegisterCallback {
    void requestCode(View view, String phone, ResetCallback callback);

    void submit(String account, String password, String confirmPassword, String code, String extra);
}

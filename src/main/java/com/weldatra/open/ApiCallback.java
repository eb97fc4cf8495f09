/*
 * Abstract result callback plus one ready-made static instance. mJBYPayCallback looks up
 * PayManager's callback each time it fires instead of keeping one, so it always reaches whichever
 * pay is current at that moment.
 */
package com.weldatra.open;

import com.weldatra.paysdk.core.PayManager;

/** Result of a pay screen; mJBYPayCallback hands the Jubao result to the current pay's PayCallback. */
public abstract class ApiCallback {
    public abstract void onResult(String code, String msg);

    public static ApiCallback mJBYPayCallback = new ApiCallback() {
        @Override
        public void onResult(String code, String msg) {
            PayCallback callback = PayManager.getInstance().getCallback();
            // msg is not forwarded, and with no pay callback set the code is dropped.
            if (callback != null) {
                callback.callback(code);
            }
        }
    };
}

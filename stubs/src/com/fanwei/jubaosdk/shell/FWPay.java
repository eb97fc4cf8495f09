// Stand-in for the Jubao pay SDK's FWPay: no pay channel here; every pay is answered unpaid through onFailed.
package com.fanwei.jubaosdk.shell;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fanwei.jubaosdk.common.core.OnPayResultListener;

public class FWPay {
	public static void init(Context context, String appId, boolean debug) {
	}

	/** Posts onFailed(-1, "not paid", payId) to the main looper. */
	public static void pay(Activity activity, PayOrder order, int channel, OnPayResultListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onFailed(-1, "not paid", order.payId));
	}
}

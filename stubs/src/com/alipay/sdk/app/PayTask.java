// Stand-in for the Alipay SDK's PayTask: no Alipay here; every pay URL is taken and answered unpaid ("6001", no return URL).
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PayTask {
	private static final String NOT_PAID = "6001";

	public PayTask(Activity activity) {
	}

	/** Takes the URL (returns true) and posts the unpaid answer to the main looper. */
	public boolean payInterceptorWithUrl(String url, boolean showLoading, b callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.a(new com.alipay.sdk.j.a(NOT_PAID, "")));
		return true;
	}
}

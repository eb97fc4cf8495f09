// Stand-in for the SwiftPass SDK's PayPlugin: no WeChat here, so nothing is paid; the unpaid answer is logged under the tag "PayPlugin".
package com.switfpass.pay.activity;

import android.app.Activity;
import android.util.Log;

public class PayPlugin {
	public static void a(Activity activity, com.switfpass.pay.a.b request) {
		Log.i("PayPlugin", "not paid: no WeChat to pay in");
	}
}

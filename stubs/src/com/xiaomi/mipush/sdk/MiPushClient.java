// Stand-in for MiPush's MiPushClient: no push service here; each call is only logged under the tag "MiPushClient".
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {
	private static final String TAG = "MiPushClient";

	public static void registerPush(Context context, String appId, String appKey) {
		Log.i(TAG, "registerPush " + appId);
	}

	public static void setAlias(Context context, String alias, String category) {
		Log.i(TAG, "setAlias " + alias);
	}

	public static void subscribe(Context context, String topic, String category) {
		Log.i(TAG, "subscribe " + topic);
	}
}

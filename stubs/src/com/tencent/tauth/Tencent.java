// Stand-in for the QQ open SDK's Tencent: no QQ app, so login starts nothing and no session is valid; the result comes via onActivityResultData (JSON text in extra "qq_result").
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static final String RESULT_EXTRA = "qq_result";
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return false;
	}

	/** Starts nothing: the result is handed to onActivityResultData by the caller's onActivityResult. */
	public void login(Activity activity, String scope, IUiListener listener) {
	}

	public void logout(Context context) {
	}

	/** RESULT_OK with a JSON object in the extra "qq_result" -> onComplete(JSONObject); bad JSON -> onError; else onCancel. */
	public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		// The request code is ignored and nothing is returned, unlike the QQ SDK, whose version
		// returns whether it handled the request.
		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onCancel();
			return;
		}
		String text = data.getStringExtra(RESULT_EXTRA);
		try {
			listener.onComplete(new JSONObject(text == null ? "" : text));
		} catch (JSONException e) {
			listener.onError(new UiError(-4, e.getMessage(), text));
		}
	}
}

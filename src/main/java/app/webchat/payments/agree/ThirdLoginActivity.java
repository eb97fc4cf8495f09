/*
 * Runs one third-party login step chosen by the launching intent's extras, then hands the result
 * to another activity. onCreate reads the extras and calls selectThirdLoginType, which stores
 * gamePack (and, for WeChat, WXAPPID) in the static Constants fields before starting QQ login, QQ
 * logout or a WeChat auth request. QQ results return through onActivityResult into
 * qqLoginListener, which calls returnQQInfo and finishes the activity. A WeChat result never comes
 * back here: it arrives in WXEntryActivity, which reads the same Constants values. Each return
 * method builds an intent whose action is gamePack + ".controlresback", so gamePack must be set
 * before any of them runs.
 */
package app.webchat.payments.agree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import app.webchat.payments.agree.utils.Constants;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginActivity extends Activity {
	private Context context;
	private static final String TAG = "ThirdLoginActivity";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// request codes used by the QQ SDK for login and app bar results
		if (requestCode == 11101 || requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					qqLoginListener);
		}
	}

	private IUiListener qqLoginListener = new IUiListener() {
		@Override
		public void onCancel() {
			Log.w(TAG, "qq cancel login");
			finish();
		}

		@Override
		public void onComplete(Object response) {
			Log.e(TAG, "--QQ授权--");
			if (response == null) {
				Log.w(TAG, "QQ授权失败");
			} else {
				JSONObject jsonObject = (JSONObject) response;
				if (jsonObject.length() == 0) {
					Log.w(TAG, "QQ授权失败");
				} else {
					Log.w(TAG, "QQ授权成功");

					String openId = null;
					String accessToken = null;
					// If "openid" is missing, both values stay null; if only "access_token" is
					// missing, openId is kept and accessToken stays null. Either way returnQQInfo
					// is still called with whatever was read.
					try {
						openId = jsonObject.getString("openid");
						accessToken = jsonObject.getString("access_token");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.w(TAG, "QQLogin,openId:" + openId);
					returnQQInfo(openId, accessToken);
					finish();
				}
			}

		}

        @Override
        public void onError(UiError uiError) {
            Log.w(TAG, "qq login: errorCode" + uiError.errorCode + ", errorMessage:" + uiError.errorMessage + ", errorDetail:" + uiError.errorDetail);
            finish();
        }
    };

	private void returnBaiDuInfo(String accessToken) {
		final Intent intent = new Intent();
		intent.setAction(Constants.gamePack + ".controlresback");
		Log.w(TAG, Constants.gamePack + ".controlresback");
		if (intent.resolveActivity(getPackageManager()) != null) {
			final Bundle bundle = new Bundle();
			bundle.putString("restype", "bdlogin");
			bundle.putString("accessToken", accessToken);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			Log.w(TAG, "lunch controlloginres error");
		}
	}

	/**
	 * resolveActivity checks that some activity answers the action before startActivity is called.
	 * If none does, the result is only logged. The "restype" extra tells the receiver which login
	 * produced the bundle, here "qqlogin".
	 */
	private void returnQQInfo(String openId, String accessToken) {
		final Intent intent = new Intent();
		intent.setAction(Constants.gamePack + ".controlresback");
		Log.w(TAG, Constants.gamePack + ".controlresback");
		if (intent.resolveActivity(getPackageManager()) != null) {
			final Bundle bundle = new Bundle();
			bundle.putString("restype", "qqlogin");
			bundle.putString("openId", openId);
			bundle.putString("accessToken", accessToken);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			Log.w(TAG, "lunch controlloginres error");
		}
	}

	private void returnWBInfo(String wbuid, String accessToken) {
		final Intent intent = new Intent();
		intent.setAction(Constants.gamePack + ".controlresback");
		Log.w(TAG, Constants.gamePack + ".controlresback");
		if (intent.resolveActivity(getPackageManager()) != null) {
			final Bundle bundle = new Bundle();
			bundle.putString("restype", "wblogin");
			bundle.putString("wbuid", wbuid);
			bundle.putString("accessToken", accessToken);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			Log.w(TAG, "lunch controlloginres error");
		}
	}

	/**
	 * A null bundle finishes at once. An unrecognised logintype matches no branch, so nothing is
	 * started. qqloginoff reads "qqappid" with no default, so its appId may be null, while the
	 * other branches fall back to "".
	 */
	private void selectThirdLoginType(Bundle bundle) {
		if (bundle != null) {
			String logintype = bundle.getString("logintype", "");
			Log.w(TAG, "logintype:" + logintype);
			if ("qqlogin".equals(logintype)) {
				String qqAppId = bundle.getString("qqappid", "");
				Constants.gamePack = bundle.getString("gamepack", "");
				qqlogin(qqAppId);
			} else if ("qqloginoff".equals(logintype)) {
				String appId = bundle.getString("qqappid");
				Constants.gamePack = bundle.getString("gamepack", "");
				qqloginoff(appId);
			} else if ("wxlogin".equals(logintype)) {
				String wxAppId = bundle.getString("wxappid", "");
				// WXAPPID is kept in a static field because WXEntryActivity builds its own IWXAPI
				// from Constants.WXAPPID when WeChat launches it.
				Constants.WXAPPID = wxAppId;
				Constants.gamePack = bundle.getString("gamepack", "");
				wxLogin();
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		Bundle bundle = getIntent().getExtras();
		selectThirdLoginType(bundle);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * A new Tencent instance is created on every call. Login, and so any listener callback,
	 * happens only when that instance has no valid session.
	 */
	void qqlogin(String qqAppId) {
		Tencent mTencent = Tencent.createInstance(qqAppId, this);
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", qqLoginListener);
		}
	}

	void qqloginoff(String qqAppId) {
		Tencent mTencent = Tencent.createInstance(qqAppId, this);
		if (mTencent.isSessionValid()) {
			mTencent.logout(this);
		}
	}

	/**
	 * The activity finishes right after sendReq because the auth response is delivered to
	 * WXEntryActivity, not to this activity.
	 */
	void wxLogin() {
		Log.w(TAG, "logintype:" + "wxLogin");
		IWXAPI api;
		api = WXAPIFactory.createWXAPI(this, Constants.WXAPPID);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo";
		api.sendReq(req);
		finish();
	}
}

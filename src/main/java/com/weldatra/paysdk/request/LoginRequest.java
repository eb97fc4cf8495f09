/*
 * Signs a login form, posts it with the shared session cookies and turns the reply into an
 * AccountInfo for the handler. login supplies account and password for the login URL; post is
 * package-private so OauthLoginRequest can reuse the same game fields, signing and reply parsing
 * with its own URL and params. post writes the game fields into the map it is given, so the
 * caller's map is changed.
 */
package com.weldatra.paysdk.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.config.GameConfig;
import com.weldatra.paysdk.core.GameInfo;
import com.weldatra.paysdk.entity.AccountInfo;
import com.weldatra.paysdk.http.ResponseDecoder;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.SessionHolder;
import com.weldatra.paysdk.utils.SignUtils;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Account login. Sends 1 with a filled AccountInfo on status "1", otherwise 2 with a message string.
 */
public class LoginRequest {
	Handler handler;
	HttpUtils httpUtils = new HttpUtils();

	public LoginRequest(Handler handler) {
		if (handler != null) {
			this.handler = handler;
		}
	}

	private void postResult(int errCode, Object data) {
		Message msg = new Message();
		msg.what = errCode;
		msg.obj = data;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	public void login(String account, String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		params.put("password", password);
		post(GameConfig.getInstance().getLoginUrl(), params);
	}

	/** Adds the game and channel fields, signs and posts; the oauth login answers the same way. */
	void post(String url, Map<String, String> params) {
		GameInfo game = GameInfo.getInstance();
		params.put("game_id", game.getGameId());
		params.put("game_name", game.getGameName());
		params.put("game_appid", game.getGameAppId());
		params.put("promote_id", game.getPromoteId());
		params.put("promote_account", game.getPromoteAccount());
		// The password is copied before sending because the reply is never read for it, yet the
		// AccountInfo built on success needs it; the oauth params carry no password, so they end
		// with "".
		final String password = params.get("password") == null ? "" : params.get("password");
		RequestParams requestParams = new RequestParams();
		try {
			requestParams.setBodyEntity(new StringEntity(SignUtils.sign(params)));
		} catch (UnsupportedEncodingException e) {
			LogUtil.warn("LoginRequest", "fun#post UnsupportedEncodingException:" + e);
			// Failing to build the body answers 2 at once, with no request sent.
			postResult(2, "参数异常");
			return;
		}
		LogUtil.info("LoginRequest", "fun#post url = " + url);
		httpUtils.configCookieStore(SessionHolder.cookieStore);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.debug("LoginRequest", "onFailure" + msg);
				postResult(2, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(ResponseDecoder.decode(responseInfo));
					// Any status but "1" ends here with 2, using return_msg when present and a
					// fixed text otherwise.
					if (!"1".equals(json.optString("status"))) {
						String tip = json.optString("return_msg");
						postResult(2, TextUtils.isEmpty(tip) ? "登录失败" : tip);
						return;
					}
					AccountInfo info = new AccountInfo();
					info.setAccount(json.optString("account"));
					info.setPassword(password);
					info.setUserId(json.optString("user_id"));
					info.setToken(json.optString("token"));
					info.setNickname(json.optString("nickname"));
					info.setPhone(json.optString("phone"));
					info.setRealName(json.optString("real_name"));
					info.setIdCard(json.optString("idcard"));
					// age_status goes into the VIP level with "0" when absent, while every other
					// field defaults to "".
					info.setVipLevel(json.optString("age_status", "0"));
					info.setRegisterType(json.optString("register_type"));
					info.setIsFirstLogin(json.optString("is_first_login"));
					// obj is an AccountInfo only for code 1; every failure here sends a String, so
					// a handler must check what before casting obj.
					postResult(1, info);
				} catch (Exception e) {
					postResult(2, "解析数据异常");
				}
			}
		});
	}
}

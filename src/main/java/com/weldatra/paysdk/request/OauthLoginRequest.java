/*
 * Two steps of a third-party login share one handler: loadAppId asks the server for the app id of
 * the given type, and login hands the third-party answer to the server. login builds a fresh
 * LoginRequest with this object's handler, so its 1 or 2 arrive at the same handler as loadAppId's
 * 263 or 264. loadAppId posts without attaching the SessionHolder cookie store, while the login
 * path attaches it inside LoginRequest.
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
import com.weldatra.paysdk.http.ResponseDecoder;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.SignUtils;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Third-party (type "qq" or "wx") login. loadAppId sends 263 with the app id or 264 with a message;
 * login answers as LoginRequest does (1 AccountInfo, 2 message).
 */
public class OauthLoginRequest {
	Handler handler;
	HttpUtils httpUtils = new HttpUtils();

	public OauthLoginRequest(Handler handler) {
		if (handler != null) {
			this.handler = handler;
		}
	}

	/**
	 * Only strings pass through here; the AccountInfo of a successful login is sent by
	 * LoginRequest, not by this method.
	 */
	private void postResult(int errCode, String data) {
		Message msg = new Message();
		msg.what = errCode;
		msg.obj = data;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	public void loadAppId(String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("game_id", GameInfo.getInstance().getGameId());
		RequestParams requestParams = new RequestParams();
		try {
			requestParams.setBodyEntity(new StringEntity(SignUtils.sign(params)));
		} catch (UnsupportedEncodingException e) {
			LogUtil.warn("OauthLoginRequest", "fun#loadAppId UnsupportedEncodingException:" + e);
			postResult(264, "参数异常");
			return;
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GameConfig.getInstance().getOauthParamUrl(), requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.debug("OauthLoginRequest", "onFailure" + msg);
				postResult(264, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(ResponseDecoder.decode(responseInfo));
					String appId = json.optString("appid");
					// An app id counts only with status "1" and a non-empty appid, so a success
					// status without one is reported as 264.
					if ("1".equals(json.optString("status")) && !TextUtils.isEmpty(appId)) {
						postResult(263, appId);
					} else {
						String tip = json.optString("return_msg");
						postResult(264, TextUtils.isEmpty(tip) ? "获取第三方登录参数失败" : tip);
					}
				} catch (Exception e) {
					postResult(264, "解析数据异常");
				}
			}
		});
	}

	/** For "wx" the openid carries the WeChat auth code, which the server exchanges. */
	public void login(String type, String openid, String token) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("openid", openid);
		// LoginRequest.post adds the game and promote fields and signs; with no password key
		// given, the AccountInfo password ends as "".
		params.put("access_token", token);
		new LoginRequest(handler).post(GameConfig.getInstance().getOauthLoginUrl(), params);
	}
}

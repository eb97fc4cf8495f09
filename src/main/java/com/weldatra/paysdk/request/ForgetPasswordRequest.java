/*
 * Posts a caller-built password reset form to a caller-given URL with the shared session cookies
 * and answers the handler with one Message: 32 with return_msg when status is "1", otherwise 33.
 * Missing input, network failure and parse errors give 33 with fixed texts, while a server refusal
 * gives 33 with the server's own return_msg when one was sent.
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
import com.weldatra.paysdk.http.ResponseDecoder;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.SessionHolder;

import org.json.JSONObject;

/**
 * 忘记密码提交: 32 with the server message on status "1", otherwise 33 with a message.
 */
public class ForgetPasswordRequest {
	Handler handler;
	HttpUtils httpUtils = new HttpUtils();

	/**
	 * A null handler leaves the field null, and postResult then drops every result.
	 */
	public ForgetPasswordRequest(Handler handler) {
		if (handler != null) {
			this.handler = handler;
		}
	}

	private void postResult(int errCode, String data) {
		Message msg = new Message();
		msg.what = errCode;
		msg.obj = data;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	public void post(String url, RequestParams params) {
		if (TextUtils.isEmpty(url) || params == null) {
			LogUtil.debug("ForgetPasswordRequest", "fun#post url is null add params is null");
			postResult(33, "参数异常");
			return;
		}
		LogUtil.info("ForgetPasswordRequest", "fun#post url = " + url);
		httpUtils.configCookieStore(SessionHolder.cookieStore);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.debug("ForgetPasswordRequest", "onFailure" + msg);
				postResult(33, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(ResponseDecoder.decode(responseInfo));
					if ("1".equals(json.optString("status"))) {
						// On success return_msg is passed even when empty, so 32 may carry a blank
						// text.
						postResult(32, json.optString("return_msg"));
					} else {
						String tip = json.optString("return_msg");
						postResult(33, TextUtils.isEmpty(tip) ? "修改失败" : tip);
					}
				} catch (Exception e) {
					postResult(33, "解析数据异常");
				}
			}
		});
	}
}

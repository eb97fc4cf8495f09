/*
 * Posts caller-built params to a caller-given URL with the shared session cookies and turns the
 * reply into one Message, 88 or 89 in what and a String in obj. The check for a missing URL or
 * params, a network failure and every parse error all map to 89 with fixed texts, while a server
 * refusal passes the server's own return_msg when it sent one.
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
 * 实名认证请求: 88 with the real-name status (age_status) on status "1", otherwise 89 with a message.
 */
public class CertificateRequest {
	Handler handler;
	HttpUtils httpUtils = new HttpUtils();

	/**
	 * A null handler leaves the field null, so postResult drops every result.
	 */
	public CertificateRequest(Handler handler) {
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
			LogUtil.debug("CertificateRequest", "fun#post url is null add params is null");
			postResult(89, "参数异常");
			return;
		}
		LogUtil.info("CertificateRequest", "fun#post url = " + url);
		httpUtils.configCookieStore(SessionHolder.cookieStore);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.debug("CertificateRequest", "onFailure" + msg);
				postResult(89, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(ResponseDecoder.decode(responseInfo));
					if ("1".equals(json.optString("status"))) {
						// age_status is passed as optString text, "" when absent, so obj is always
						// a String even if the field is missing.
						postResult(88, json.optString("age_status"));
					} else {
						String tip = json.optString("return_msg");
						postResult(89, TextUtils.isEmpty(tip) ? "认证失败" : tip);
					}
				} catch (Exception e) {
					postResult(89, "解析数据异常");
				}
			}
		});
	}
}

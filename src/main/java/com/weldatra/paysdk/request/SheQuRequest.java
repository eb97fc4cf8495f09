/*
 * Posts a form over the shared session and reports to a Handler based on the response's status.
 * The callback decodes the body and reads status, return_msg, is_open and url. When the status is
 * "1" it sends code 257 with that url, and otherwise code 258 with an empty string. Network
 * failure and bad arguments both use code 4 with a text.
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

import org.json.JSONException;
import org.json.JSONObject;

public class SheQuRequest {

	Handler handler;

	HttpUtils httpUtils = new HttpUtils();

	public SheQuRequest(Handler handler) {

		if (null != handler) {
			this.handler = handler;
		}
	}

	private void sendResult(int what, Object object) {

		Message message = new Message();
		message.what = what;
		message.obj = object;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}

	public void post(String url, RequestParams params) {

		if (!TextUtils.isEmpty(url) && params != null) {

			LogUtil.d("SheQuRequest","fun#post url = "+ url);

			// Uses the same session cookie store as the other requests, set without a null check.
			httpUtils.configCookieStore(SessionHolder.cookieStore);

			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {

							LogUtil.d("SheQuRequest", "onFailure" + msg);
							LogUtil.d("SheQuRequest", "onFailure" + error.getExceptionCode());
							LogUtil.d("SheQuRequest", "onFailure" + error.getLocalizedMessage());
							LogUtil.d("SheQuRequest", "onFailure" + error.getMessage());
							LogUtil.d("SheQuRequest", "onFailure" + error.getStackTrace());
							sendResult(4, "网络异常");

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							String tResult = responseInfo.result;

							LogUtil.d("SheQuRequest","fun#responseInfo.result = "+ tResult);

							tResult = ResponseDecoder.decode(responseInfo);
							
							String status = "";// 状态
							String return_msg = "";// 描述

							String is_open = "";
							// Shadows the url parameter of post; this one holds the address read
							// from the response.
							String url = "";
							try {

								JSONObject jsonObject = new JSONObject(tResult);

								status = jsonObject.optString("status");
								return_msg = jsonObject.optString("return_msg");
								is_open = jsonObject.optString("is_open");
								url = jsonObject.optString("url");

								LogUtil.d("SheQuRequest", "onSuccess" + return_msg+" isopen:"+is_open+" url:"+url);
								
							} catch (JSONException e) {

								// Forcing "0" makes a malformed body report 258 instead of
								// stopping the callback.
								status = "0";

							} catch (Exception e) {

								status = "0";
							}

							// The outcome rests on status alone. is_open is only logged, and url
							// may be empty even on success.
							if ("1".equals(status)) {
								sendResult(257, url);
							} else {
								sendResult(258, "");
							}

						}
					});

		} else {
			LogUtil.d("SheQuRequest","fun#post url is null add params is null");
			sendResult(4, "url未设或参数为空");
		}
	}
}

/*
 * Posts a request to recover a forgotten account name and delivers the outcome to a Handler as a
 * Message whose obj is a String. Like ForgmentAccountKefuRequest, it reuses SessionHolder's cookie
 * store when one exists, decodes the body through ResponseDecoder and parses it as JSON. Status
 * "1" posts 263 with the account field. Bad input, network failure, parse errors and any non-"1"
 * status all post 264 with a message, so receivers tell success from failure only by what.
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

/**
 * 忘记账号后找回请求
 * 
 */
public class ForgmentAccountRequest {
	Handler handler;
	HttpUtils httpUtils = new HttpUtils();
	
	/**
	 * A null handler leaves results undelivered, because postResult checks the field before
	 * sending.
	 */
	public ForgmentAccountRequest(Handler handler) {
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
	
	
	/**
	 * 请求以及处理数据
	 */
	public void post(String url, RequestParams params) {
		// Input errors share code 264 with network and server errors, so only the text
		// distinguishes them.
		if(TextUtils.isEmpty(url)||params == null){
			LogUtil.debug("ForgmentAccountRequest", "fun#post url is null add params is null");
			postResult(264, "请求参数异常");
			return;
		}
		
		LogUtil.debug("ForgmentAccountRequest", "fun#post url = " + url);
		// When no cookie store exists, the request still goes out, but without the session
		// cookies.
		if (SessionHolder.cookieStore != null) {
			httpUtils.configCookieStore(SessionHolder.cookieStore);
			LogUtil.debug("ForgmentAccountRequest", "fun#post cookieStore have");
		}else{
			LogUtil.debug("ForgmentAccountRequest", "fun#post cookieStore is null");
		}
		
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.debug("ForgmentAccountRequest", "fun#onFailure error = " + error.getExceptionCode());
				LogUtil.debug("ForgmentAccountRequest", "fun#onFailure msg = " + msg + "  error = " + error.toString());
				postResult(264, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String body = ResponseDecoder.decode(responseInfo);
				try {
					JSONObject json = new JSONObject(body);
					String status = "";
					status = json.optString("status");
					if ("1".equals(status)) {
						
						// optString gives an empty string when account is missing, and that empty
						// value is still posted as success 263.
						String account = json.optString("account");	
						postResult(263, account);

					}else {
						String tip = json.optString("return_msg");
						LogUtil.debug("ForgmentAccountRequest", "tip:" + tip);
						// An empty return_msg is replaced, so a failure Message never carries
						// empty text.
						if(TextUtils.isEmpty(tip)  ) {
							tip = "参数异常";
						}
						postResult(264, tip);
					}
				} catch (JSONException e) {
					// Malformed JSON and any other exception during parsing are both reported as
					// 264 with the generic text.
					postResult(264, "参数异常");
				}catch (Exception e) {
					postResult(264, "参数异常");
				}
			}
		});
	}
}

/*
 * Posts an account-recovery request that goes through customer service, and relays the result to a
 * Handler as a Message whose what is an outcome code and whose obj is a String. When SessionHolder
 * holds a cookie store, it is attached to the HttpUtils before sending, so the request carries the
 * shared session cookies. A JSON status of "1" posts 265 with the server's return_msg. An empty
 * URL or null params posts 264. Network failures, parse errors and any other status post 272 with
 * a message.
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
public class ForgmentAccountKefuRequest {
	Handler handler;
	HttpUtils httpUtils = new HttpUtils();
	
	/**
	 * With a null handler, postResult discards every outcome.
	 */
	public ForgmentAccountKefuRequest(Handler handler) {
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
		// Invalid input is reported with 264, while every failure after sending uses 272.
		if(TextUtils.isEmpty(url)||params == null){
			LogUtil.debug("ForgmentAccountKefuRequest", "fun#post url is null add params is null");
			postResult(264, "请求参数异常");
			return;
		}
		
		LogUtil.debug("ForgmentAccountKefuRequest", "fun#post url = " + url);
		// Without a stored cookie store, the request is sent without the shared session cookies.
		if (SessionHolder.cookieStore != null) {
			httpUtils.configCookieStore(SessionHolder.cookieStore);
			LogUtil.debug("ForgmentAccountKefuRequest", "fun#post cookieStore have");
		}else{
			LogUtil.debug("ForgmentAccountKefuRequest", "fun#post cookieStore is null");
		}
		
		
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// The exception code and text are only logged; the Handler receives a fixed
				// network-error message.
				LogUtil.debug("ForgmentAccountKefuRequest", "fun#onFailure error = " + error.getExceptionCode());
				LogUtil.debug("ForgmentAccountKefuRequest", "fun#onFailure msg = " + msg + "  error = " + error.toString());
				postResult(272, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String body = ResponseDecoder.decode(responseInfo);
				
				try {
					JSONObject json = new JSONObject(body);
					String status = "";
					status = json.optString("status");
					if ("1".equals(status)) {
						// On success, return_msg is itself the payload and is passed on unchanged,
						// even when it is empty.
						String message = json.optString("return_msg");
						postResult(265, message);
					}else {
						
						String tip = json.optString("return_msg");
						LogUtil.debug("ForgmentAccountKefuRequest", "tip:" + tip);
						// An empty return_msg on failure falls back to a generic text, so obj is
						// never empty with 272.
						if(TextUtils.isEmpty(tip)  ) {
							tip = "参数异常";
						}
						postResult(272, tip);
					}
				} catch (JSONException e) {
					// Exceptions from JSON parsing or field access are all reported as 272 with
					// the same generic text.
					postResult(272, "参数异常");
				}catch (Exception e) {
					postResult(272, "参数异常");
				}
			}
		});
	}

}

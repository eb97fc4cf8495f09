/*
 * Posts an account-registration form and reports to a Handler: code 3 with a RegisterInfo of type
 * 2 when the status is "1", and code 4 with a text otherwise. The account and password given to
 * the constructor become non-null and are copied into the RegisterInfo. Unlike the phone variant,
 * it applies the session cookie store from SessionHolder with no null check before sending. Its
 * success branch needs the response's result field to be a JSON object holding user_id.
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
import com.weldatra.paysdk.bean.RegisterInfo;
import com.weldatra.paysdk.http.ResponseDecoder;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.SessionHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest {

	String account;
	String password;
	String userId;
	Handler handler;
	
	HttpUtils httpUtils = new HttpUtils();

	/**
	 * A null handler leaves the field null, so results are dropped without notice.
	 */
	public RegisterRequest(Handler handler, String account, String password) {
		
		if (null != handler) {
			this.handler = handler;
		}
		
		if (!TextUtils.isEmpty(account)) {
			this.account = account;
		}else {
			this.account = "";
		}
		
		if (!TextUtils.isEmpty(password)) {
			this.password = password;
		}else {
			this.password = "";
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

			LogUtil.d("RegisterRequest","fun#post url = "+ url);

			// Session cookies are shared with the other requests that use SessionHolder.
			httpUtils.configCookieStore(SessionHolder.cookieStore);

			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {

							LogUtil.d("RegisterRequest", "onFailure" + msg);
							LogUtil.d("RegisterRequest", "onFailure" + error.getExceptionCode());
							LogUtil.d("RegisterRequest", "onFailure" + error.getLocalizedMessage());
							LogUtil.d("RegisterRequest", "onFailure" + error.getMessage());
							LogUtil.d("RegisterRequest", "onFailure" + error.getStackTrace());
							sendResult(4, "网络异常");

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							String tResult = responseInfo.result;

							LogUtil.d("RegisterRequest","fun#responseInfo.result = "+ tResult);

							tResult = ResponseDecoder.decode(responseInfo);

							RegisterInfo registerInfo = new RegisterInfo();

							registerInfo.setAccount(account);
							registerInfo.setPassword(password);
							
							String status = "";// 状态
							String return_msg = "";// 描述
							try {

								JSONObject jsonObject = new JSONObject(tResult);

								status = jsonObject.optString("status");
								return_msg = jsonObject.optString("return_msg");
								registerInfo.setStatus(status);
								registerInfo.setType(2);

								// Only status "1" looks into result. Any other value, including a
								// missing one, sends return_msg as a failure.
								if ("1".equals(status)) {
									
									String result = jsonObject.optString("result");

									// A result that is missing or is not a JSON object throws
									// JSONException here, so a status "1" response without it ends
									// as code 4.
									JSONObject resultObject = new JSONObject(result);

									userId = resultObject.optString("user_id");

									// An absent user_id gives an empty string, and success is
									// still reported.
									registerInfo.setUserId(userId);

									sendResult(3, registerInfo);

								} else {

									registerInfo.setMessage(return_msg);

									sendResult(4, return_msg);
								}

							} catch (JSONException e) {

								// Parse failures and any other exception in the block both report
								// the same fixed text under code 4.
								return_msg = "数据解析异常";

								registerInfo.setMessage(return_msg);

								sendResult(4, return_msg);

							} catch (Exception e) {

								return_msg = "数据解析异常";

								registerInfo.setMessage(return_msg);

								sendResult(4, return_msg);
							}

						}
					});

		} else {
			LogUtil.d("RegisterRequest","fun#post url is null add params is null");
			// Bad arguments fail at once with code 4 and no request is sent.
			sendResult(4, "url未设或参数为空");
		}
	}
}

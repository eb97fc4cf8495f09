/*
 * Posts a phone-registration form and reports the result to a Handler as a Message: code 3 with a
 * RegisterInfo on success, code 4 with a text otherwise. The constructor stores the account and
 * password so the callback can copy them into the RegisterInfo it returns. The shared session
 * cookie store from SessionHolder is attached when present, so the request carries the same
 * session cookies as the other SDK calls. JSON failures are turned into status "0" and so follow
 * the failure path.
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

public class RegisterPhoneRequest {

	String account;
	String password;
	/**
	 * Filled from the response's result object. When a later response on the same instance has no
	 * result, the field keeps its earlier value.
	 */
	String userId;
	Handler handler;
	
	HttpUtils httpUtils = new HttpUtils();

	public RegisterPhoneRequest(Handler handler, String account, String password) {
		
		if (null != handler) {
			this.handler = handler;
		}
		
		// Empty or null input becomes "", so RegisterInfo never receives null for account or
		// password.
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
			
			LogUtil.d("RegisterPhoneRequest","fun#post url = "+ url);

			// Skipped when no cookie store exists, so the request then goes out without the shared
			// session cookies.
			if (SessionHolder.cookieStore != null) {

				httpUtils.configCookieStore(SessionHolder.cookieStore);
				
				LogUtil.d("RegisterPhoneRequest","fun#post cookieStore not null");

			} else {
				LogUtil.d("RegisterPhoneRequest","fun#post cookieStore is null");
			}

			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {

							LogUtil.d("RegisterPhoneRequest", "onFailure" + msg);
							sendResult(4, "网络异常");

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							String tResult = responseInfo.result;
							
							LogUtil.d("RegisterPhoneRequest","fun#responseInfo.result = "+ tResult);

							// The raw body is logged first, then replaced by the decoded text that
							// the JSON parse reads.
							tResult = ResponseDecoder.decode(responseInfo);

							RegisterInfo registerInfo = new RegisterInfo();

							registerInfo.setAccount(account);
							registerInfo.setPassword(password);
							
							String status = "";// 状态
							String return_msg = "";// 描述
							
							try {

								JSONObject jsonObject = new JSONObject(tResult);

								status = jsonObject.optString("status");
								registerInfo.setStatus(status);
								// Type 1 marks the phone registration; RegisterRequest sets 2.
								registerInfo.setType(1);

								return_msg = jsonObject.optString("return_msg");

								String result = jsonObject.optString("result");

								// result is an embedded JSON string. When present it must parse as
								// well, or the catch below turns the whole response into a failure
								// even with status "1".
								if (result != null && !result.equals("")) {

									JSONObject resultObject = new JSONObject(result);
									userId = resultObject.optString("user_id");

									registerInfo.setUserId(userId);

								}

								LogUtil.d("RegisterPhoneRequest", "msg:"+ return_msg);

							} catch (JSONException e) {
								return_msg = "数据解析异常";
								// Forcing "0" sends parse errors into the code 4 branch with a
								// fixed message.
								status = "0";
							} catch (Exception e) {
								return_msg = "数据解析异常";
								status = "0";
							}

							if ("1".equals(status)) {
								// return_msg is stored in RegisterInfo only on success; failures
								// send the bare text instead.
								registerInfo.setMessage(return_msg);

								sendResult(3, registerInfo);
							} else {
								sendResult(4, return_msg);
							}

						}
					});

		} else {
			LogUtil.d("RegisterPhoneRequest","fun#post url is null add params is null");
			sendResult(4, "url未设或参数为空");
		}
	}
}

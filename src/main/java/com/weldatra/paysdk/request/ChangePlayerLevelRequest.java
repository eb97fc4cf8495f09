/*
 * Posts level-change params to a caller-given URL and reports, through the handler given at
 * construction, 86 with the server's return_msg on success or 85 with a fixed text otherwise.
 * Unlike the other requests here, post never calls configCookieStore, so the shared SessionHolder
 * cookie store is not attached to this call.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改角色等级request
 *
 */

public class ChangePlayerLevelRequest {
	Handler handler;
	HttpUtils httpUtils = new HttpUtils();
	String tag;
	
	/**
	 * A null handler leaves the field unset, so every result is dropped. A null or empty tag
	 * becomes "".
	 */
	public ChangePlayerLevelRequest(Handler handler, String tag) {
		if (handler != null) {
			this.handler = handler;
		}
		if (!TextUtils.isEmpty(tag)) {
			this.tag = tag;
		}else {
			this.tag = "";
		}
	}

	/**
	 * The result code goes in what and the payload in obj. With no handler the message is built
	 * but never sent.
	 */
	private void postResult(int errCode, Object data) {
		Message msg = new Message();
		msg.what = errCode;
		msg.obj = data;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	
	/**
	 * Both checks run before any network use; an empty URL counts as missing, since
	 * TextUtils.isEmpty is true for "".
	 */
	public void post(String url, RequestParams params) {
		if(TextUtils.isEmpty(url)||params == null){
			LogUtil.debug("ChangePlayerLevelRequest", "fun#post url is null add params is null");
			// Code 85 is used for every failure, including a missing URL or params, and nothing is
			// sent.
			postResult(85, "参数为空");
			return;
		}
		LogUtil.info("ChangePlayerLevelRequest", "fun#post url = " + url);
		
		// The answer arrives later through this callback; post itself returns as soon as the
		// request is handed to HttpUtils.
		httpUtils.send(HttpRequest.HttpMethod.POST,  url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.debug("ChangePlayerLevelRequest", "onFailure"+ msg);
				LogUtil.debug("ChangePlayerLevelRequest", "onFailure"+ error.getExceptionCode() + error.getStackTrace() + error.getMessage());
				postResult(85, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				String body = ResponseDecoder.decode(responseInfo);
				try {
					JSONObject json = new JSONObject(body);
					String status = "";
					status = json.optString("status");
					// Only a status of exactly "1" counts as success (86) and passes return_msg
					// along. Any other status, including a missing one, gets the fixed failure
					// text.
					if("1".equals(status))
					{
						String message = json.optString("return_msg");
						// return_msg is passed as is, so a reply without it gives 86 with an empty
						// string.
						postResult(86, message);
					}else
					{
						String tip = json.optString("return_msg");
						postResult(85, "修改失败");
					}
					


				}  catch (JSONException e) {
					// A body that is not valid JSON, or any other error here, is reported as code
					// 85.
					postResult(85, "解析数据异常");
				}catch (Exception e) {
					postResult(85, "解析数据异常");
				}
			}
		});
		
	}

}

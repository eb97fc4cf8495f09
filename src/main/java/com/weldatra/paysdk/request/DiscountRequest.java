/*
 * Checks for a discount promotion by posting to a URL with xUtils HttpUtils, then reports the
 * outcome to the caller's Handler as a Message. When the response JSON has status "1", the Message
 * has what 152 and a DiscountInfo built from isDiscount, fullMoney and sendMoney. Any other
 * outcome has what 153 and a Chinese error string. The constructor stores the Handler, post checks
 * its inputs and sends, and the anonymous callback decodes the body through ResponseDecoder before
 * parsing it.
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
import com.weldatra.paysdk.bean.DiscountInfo;
import com.weldatra.paysdk.http.ResponseDecoder;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查是否有折扣活动
 * 
 */
public class DiscountRequest {
	Handler handler;
	HttpUtils httpUtils = new HttpUtils();
	
	/**
	 * A null handler leaves the field null, so postResult then drops every result and the caller
	 * hears nothing.
	 */
	public DiscountRequest(Handler handler) {
		if (handler != null) {
			this.handler = handler;
		}
	}

	/**
	 * errCode becomes Message.what and data becomes Message.obj, so receivers branch on what and
	 * cast obj to DiscountInfo or String.
	 */
	private void postResult(int errCode, Object data) {
		Message msg = new Message();
		msg.what = errCode;
		msg.obj = data;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}
	public void post(String url, RequestParams params) {
		// An empty URL or null params is reported as failure 153 at once, without any network
		// call.
		if(TextUtils.isEmpty(url)||params == null){
			LogUtil.debug("DiscountRequest", "fun#post url is null add params is null");
			postResult(153, "参数异常");
			return;
		}
		
		LogUtil.info("DiscountRequest", "fun#post url = " + url);
		httpUtils.send(HttpRequest.HttpMethod.POST,  url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.debug("DiscountRequest", "onFailure"+msg); 
				postResult(153, "网络异常");
			}


			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String body = ResponseDecoder.decode(responseInfo);
				// These defaults mean a parse failure keeps status "-1", so the branch below
				// reports 153 with the generic tip.
				int isDiscount = 0;
				int fullMoney = 0;
				int sendMoney = 0;
				String status = "-1";
				String tip = "参数异常";
				
				try {
					JSONObject json = new JSONObject(body);
					LogUtil.debug("DiscountRequest", "discount json:"+json.toString());
					// optString returns an empty string for a missing status, which is not "1" and
					// so takes the error path.
					status = json.optString("status");
					if("1".equals(status)){
						// optInt yields 0 for missing or non-numeric fields, so absent values
						// reach DiscountInfo as 0 rather than failing.
						isDiscount = json.optInt("isDiscount");
						fullMoney = json.optInt("fullMoney");
						sendMoney = json.optInt("sendMoney");
						LogUtil.debug("DiscountRequest", "disrequest json:" + isDiscount + fullMoney + sendMoney );
					}else{
						tip = json.optString("return_msg");
					}
				}  catch (JSONException e) {
					status = "-1";
					tip = "参数异常";
				}catch (Exception e) {
					status = "-1";
					tip = "参数异常";
				}
				
				if("1".equals(status)){
					DiscountInfo info = new DiscountInfo();
					info.setIsDiscount(isDiscount);
					info.setFullMoney(fullMoney);
					info.setSendMoney(sendMoney);
					
					postResult(152, info);
					
				}else{
					LogUtil.debug("DiscountRequest", "tip:" + tip);
					// An empty return_msg is replaced, so the Handler always receives non-empty
					// text with 153.
					if(StringUtils.isEmpty(tip)) {
						tip = "服务器异常";
					}
					postResult(153, tip);
				}
			}
		});
	}
}

/*
 * Posts a form request for a list of platform-currency records and reports the outcome to a
 * caller-supplied Handler as an android Message. post sends the request. Its callback decodes the
 * body through ResponseDecoder and reads the status, and on status "1" builds a PtbRecordList
 * whose records come from parseRecords. sendResult then picks what the Message carries from its
 * code. Each path, including bad arguments, sends exactly one message, and nothing is delivered
 * when no handler was given.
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
import com.weldatra.paysdk.bean.PtbRecord;
import com.weldatra.paysdk.bean.PtbRecordList;
import com.weldatra.paysdk.http.ResponseDecoder;
import com.weldatra.paysdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PtbRecordListRequest {

	/**
	 * Stays null when the constructor gets null, which makes sendResult drop every result.
	 */
	Handler handler;

	HttpUtils httpUtils = new HttpUtils();

	public PtbRecordListRequest(Handler handler) {

		if (null != handler) {
			this.handler = handler;
		}
	}

	/**
	 * Turns each element of the "data" array into a PtbRecord with amount, time and a readable
	 * pay-way label. Returns null for a null object, or when "data" is missing or any element is
	 * not an object, so callers get either the full list or null.
	 */
	private List<PtbRecord> parseRecords(JSONObject obj) {

		List<PtbRecord> records = null;

		if (obj != null) {

			records = new ArrayList<PtbRecord>();

			try {
				JSONArray data = obj.getJSONArray("data");

				for (int i = 0; i < data.length(); i++) {
					PtbRecord r = new PtbRecord();

					JSONObject item = data.getJSONObject(i);

					r.setPayAmount(item.optString("pay_amount", ""));
					r.setCreateTime(item.optString("create_time", ""));
					String payWayTemp = item.optString("pay_way", "");
					// Fallback label for any pay_way other than 0 to 5, including an empty or
					// missing field.
					String payWay = "未知";

					//支付方式 0:平台币;1:支付宝;2:微信;3:微信app;4:威富通;5:聚宝云
					if ("0".equals(payWayTemp)) {
						payWay = "平台币";
					} else if ("1".equals(payWayTemp)) {
						payWay = "支付宝";
					} else if ("2".equals(payWayTemp)) {
						payWay = "微信(扫码)";
					} else if ("3".equals(payWayTemp)) {
						payWay = "微信app";
					} else if ("4".equals(payWayTemp)) {
						payWay = "威富通";
					} else if ("5".equals(payWayTemp)) {
						payWay = "聚宝云";
					}
					r.setPayWay(payWay);

					records.add(r);
				}

			} catch (JSONException e) {
				// Throws away records already built, so callers see null rather than a partial
				// list.
				records = null;
				LogUtil.d("PTBRecordListRequest", "fun#getGamePackList  JSONException:" + e);
			}
		}

		return records;
	}

	private void sendResult(int what, PtbRecordList data, String msg) {

		Message message = new Message();
		message.what = what;

		// 55 carries the record list, any other code carries a message
		if (55 == what) {
			message.obj = data;
		} else {
			message.obj = msg;
		}

		if (null != handler) {
			handler.sendMessage(message);
		}
	}

	public void post(String url, RequestParams params) {

		if (!TextUtils.isEmpty(url) && params != null) {
			
			LogUtil.d("PTBRecordListRequest", "fun#post url = " + url);

			// Sets the cache expiry to zero for this request, so each call goes to the server
			// instead of reusing a stored answer.
			httpUtils.configCurrentHttpCacheExpiry(0);

			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {

							LogUtil.d("PTBRecordListRequest", "fun#onFailure error = " + error.getExceptionCode());

							LogUtil.d("PTBRecordListRequest", "onFailure" + msg);
							sendResult(56, null, "网络异常");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							String msg = "";

							// The body is decoded before JSON parsing; decoded text that is not a
							// JSON object lands in the catch blocks below.
							String tResult = ResponseDecoder.decode(responseInfo);

							PtbRecordList recordList = new PtbRecordList();
							String status = "";
							try {

								JSONObject obj = new JSONObject(tResult);
								status = obj.optString("status", "");

								recordList.setStatus(status);

								if ("1".equals(status)) {
									// A missing total is reported as "*" rather than as an empty
									// string.
									String total = obj.optString("total", "*");

									recordList.setTotal(total);

									// This can store a null list when "data" is missing or
									// malformed, yet the result is still sent as code 55 because
									// the status was "1".
									recordList.setList(parseRecords(obj));

									sendResult(55, recordList, "");

								} else {
									// Any status other than "1", including a missing one, sends
									// the server's return_msg (empty if absent) under code 56.
									msg = obj.optString("return_msg", "");
									sendResult(56, null, msg);
								}

							} catch (JSONException e) {
								msg = "解析数据异常";
								sendResult(56, null, msg);
								LogUtil.d("PTBRecordListRequest","fun#post  JSONException:" + e);
							} catch (Exception e) {
								msg = "解析数据异常";
								sendResult(2, null, msg);
								LogUtil.d("PTBRecordListRequest","fun#数据解析异常 = " + e);
							}

						}
					});

		} else {
			LogUtil.d("PTBRecordListRequest", "fun#post url is null");
			// An empty url or null params fail at once, without a network call.
			sendResult(56, null, "参数异常");
		}
	}
}

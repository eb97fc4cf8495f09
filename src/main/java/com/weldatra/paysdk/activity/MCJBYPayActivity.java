/*
 * Passes the purchase fields from the launching intent to PayRequest, then acts on what PayRequest
 * sends to payHandler: an error text becomes a toast, and a PayInfo starts an FWPay payment. The
 * activity is its own OnPayResultListener, so FWPay reports to onSuccess or onFailed, which
 * forward a status string and message to ApiCallback.mJBYPayCallback.
 */
package com.weldatra.paysdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fanwei.jubaosdk.common.core.OnPayResultListener;
import com.fanwei.jubaosdk.shell.FWPay;
import com.fanwei.jubaosdk.shell.PayOrder;
import com.weldatra.open.ApiCallback;
import com.weldatra.paysdk.core.PayStatus;
import com.weldatra.paysdk.entity.PayInfo;
import com.weldatra.paysdk.process.PayRequest;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.ToastUtil;

/**
 * 聚宝云支付
 *
 */
public class MCJBYPayActivity extends Activity implements
		OnPayResultListener {

	/**
	 * 支付回调信息接收
	 */
	private Handler payHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 23:
				String errorMsg = (String) msg.obj;
				ToastUtil.show(MCJBYPayActivity.this, errorMsg);
				break;

			case 67:
				PayInfo info = (PayInfo) msg.obj;
				String appId = info.getAppId();
				// Without an app id nothing is started and only an error is logged; either way the
				// activity finishes right after this branch.
				if (appId != null) {
					// app_id 初始化
					FWPay.init(MCJBYPayActivity.this, appId, false);

					PayOrder payOrder = new PayOrder();
					payOrder.setAmount(info.getAmount())
							.setGoodsName(info.getGoodsName())
							.setPayId(info.getPayId())
							.setPlayerId(
									info.getPlayerId());
					FWPay.pay(MCJBYPayActivity.this, payOrder,
							0, MCJBYPayActivity.this);

					PayStatus.isPaying = true;
				} else {
					LogUtil.error("MCJBYPayActivity", "appid is null");
				}
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		startPay(data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	// 初始化支付参数
	private void startPay(Bundle data) {
		// No extras means no order, so the activity closes without contacting PayRequest.
		if (data == null) {
			finish();
			return;
		}

		PayRequest request = new PayRequest();
		// Keys absent from the bundle fall back to empty strings, so no field set here is null.
		request.setGoodsName(data.getString("goodsname", ""));// 商品名称
		request.setGoodsPrice(data.getString("goodsprice", ""));// 商品价格
		request.setRemark(data.getString("remark", ""));// 商品描述
		request.setExtend(data.getString("extend", ""));// 支付透传信息
		request.setPayType(data.getString("paytype", ""));// 支付方式
		request.setServerName(data.getString("serverName", ""));// 区服信息
		request.setRoleName(data.getString("roleName", ""));// 角色信息

		request.post(payHandler);
	}

	@Override
	public void onFailed(Integer code, String message, String orderNum) {
		LogUtil.error("MCJBYPayActivity", "jby pay fail");
		LogUtil.error("MCJBYPayActivity", "s: " + message);
		LogUtil.error("MCJBYPayActivity", "s1: " + orderNum);
		// Failure reaches the app callback as "-1" plus FWPay's message; code and orderNum are
		// only logged.
		ApiCallback.mJBYPayCallback.onResult("-1", message);
	}

	@Override
	public void onSuccess(Integer code, String message, String orderNum) {
		LogUtil.info("MCJBYPayActivity", "onSuccess: ");
		LogUtil.info("MCJBYPayActivity", "msg: " + message);
		LogUtil.info("MCJBYPayActivity", "order_num: " + orderNum);
		// Success maps to "0"; the FWPay code is dropped.
		ApiCallback.mJBYPayCallback.onResult("0", message);
	}

}

/*
 * Shows a checkout screen for the order in the intent extra "jft", lets the user pick one of two
 * pay channels, and hands a signed order plus the chosen channel id to payEngine. onCreate must
 * run initViews, then loadPayInfo, then build payEngine, because loadPayInfo writes into views
 * from initViews and payEngine is built from the appId, callbackUrl and userId that loadPayInfo
 * reads. The paying flag links the submit click to onResume, where the final status is read and
 * the screen closes. The d callback a(String) closes the progress dialog.
 */
package com.weldatra.paysdk.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.paysdk.adapter.PayChannelAdapter;
import com.weldatra.paysdk.core.PayStatus;
import com.weldatra.paysdk.entity.JftPayInfo;

import java.util.ArrayList;
import java.util.List;

import sdk.pay.a_2;
import sdk.pay.c.d;

public class MCJFTPayActivity extends MCBaseActivity implements
		d {
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MCJFTPayActivity.this.finish();
		}
	};

	private TextView nameView;
	private TextView priceView;
	private ListView listView;
	private ImageView checkedIcon;
	private Button submitButton;
	private Toast toast;
	protected Dialog progressDialog;
	private a_2 payEngine;
	/**
	 * Index into the adapter; starts at 0, matching the first row that setupPayChannels marks as
	 * checked.
	 */
	private int selectedIndex;
	/**
	 * Set on submit so that onResume asks for a result only after a payment was started; cleared
	 * once that result arrives.
	 */
	private boolean paying;

	private String orderId;
	private String appId;
	private String userId;
	private String signKey;
	private String callbackUrl;
	private String goodsName;
	private String goodsDesc;
	private String payAmount;
	private String extraData;

	private String payType;
	private JftPayInfo payInfo;

	// 加载支付信息
	private void loadPayInfo() {
		PayStatus.isPaying = true;
		payInfo = (JftPayInfo) getIntent().getExtras()
				.getSerializable("jft");
		nameView.setText(payInfo.getNameText());
		priceView.setText(payInfo.getPriceText());
		Log.e("MCJFTPayActivity", payInfo.toString());
		orderId = payInfo.getOrderId();
		appId = payInfo.getAppId();
		signKey = payInfo.getSignKey();
		callbackUrl = payInfo.getCallbackUrl();
		userId = payInfo.getUserId();
		goodsName = payInfo.getGoodsName();
		goodsDesc = payInfo.getGoodsDesc();
		payAmount = payInfo.getPayAmount();
		extraData = payInfo.getExtraData();
		// 固定值：jft
		payType = "jft";
	}

	// 创建支付方式列表（3：微信，4：支付宝）
	private void setupPayChannels() {
		List<sdk.pay.d.a> list = new ArrayList<>();
		list.add(new sdk.pay.d.a("微信", 3, "微信"));
		list.add(new sdk.pay.d.a("支付宝", 4, "支付宝"));
		PayChannelAdapter adapter = new PayChannelAdapter(list, this);
		listView.setAdapter(adapter);
		// Rows exist only after the list has laid out, so looking up the first row's check icon is
		// deferred with post.
		listView.post(new Runnable() {
			@Override
			public void run() {
				checkedIcon = (ImageView) listView
						.getChildAt(0)
						.findViewById(
								getViewId("ImageButton_junpay_type_Checked"));
				checkedIcon.setImageResource(getDrawableId("image_icon_radiobutton_yes"));
			}
		});
	}

	// 生成订单
	private sdk.pay.d.b buildSignedOrder() {
		Log.e("MCJFTPayActivity", extraData);
		// Fields are joined with "&" and signKey is appended with no separator, e.g. orderId "A1",
		// amount "10", price text "10.00", name "Gem", desc "Pack", extra "x", key "K" give
		// "A1&10&10.00&Gem&Pack&xK". The price is priceView's text, the same text put into the
		// order below, so sign and order agree.
		String signSource = orderId + "&" + payAmount + "&" + priceView.getText().toString() + "&" + goodsName + "&" + goodsDesc + "&" + extraData + signKey;
		String sign = sdk.pay.e.a_2.a(signSource).toUpperCase();
		sdk.pay.d.b order = new sdk.pay.d.b();
		order.a(orderId);
		order.b(payAmount);
		order.c(priceView.getText().toString());
		order.d(goodsName);
		order.e(goodsDesc);
		order.f(extraData);
		order.g(sign);
		return order;
	}

	// 初始化视图
	private void initViews() {
		TextView title = (TextView) findViewById(getViewId("tv_mch_header_title"));
		title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		title.setText("竣付通支付");
		ImageView iv_back = (ImageView) findViewById(getViewId("iv_mch_header_back"));
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(backClickListener);
		nameView = (TextView) findViewById(getViewId("junpay_TextView_name"));
		priceView = (TextView) findViewById(getViewId("junpay_TextView_price"));
		listView = (ListView) findViewById(getViewId("junpay_listview"));
		submitButton = (Button) findViewById(getViewId("junpay_button_submit"));
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(MCJFTPayActivity.this, "", "获取支付信息...", false,
						true, null);
				sdk.pay.d.a channel = (sdk.pay.d.a) listView.getAdapter()
						.getItem(selectedIndex);
				int channelId = channel.b();
				// The progress dialog shown above stays up until a(String) or onPause dismisses
				// it.
				payEngine.a(buildSignedOrder(), channelId);
				paying = true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedIndex = position;
				// Unchecks the previously checked row before moving checkedIcon to the tapped row,
				// so only one row shows as selected.
				checkedIcon.setImageResource(getDrawableId("image_icon_radiobutton_no"));
				checkedIcon = (ImageView) view
						.findViewById(getViewId("ImageButton_junpay_type_Checked"));
				checkedIcon.setImageResource(getDrawableId("image_icon_radiobutton_yes"));
			}
		});
	}

	// 隐藏进度条
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	// 显示Toast
	private void showToast(final String text) {
		// Posts to the UI thread so the method can be called from any thread; reusing one Toast
		// replaces its text instead of stacking toasts.
		MCJFTPayActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				toast.setText(text);
				toast.show();
			}
		});
	}

	@Override
	public void a(String message) {
		dismissProgress();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("activty_mch_jft_pay"));
		initViews();
		loadPayInfo();
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		payEngine = new a_2(this, appId, callbackUrl, userId,
				payType, this, true);
		setupPayChannels();
	}

	@Override
	protected void onDestroy() {
		// payEngine.a() runs before super.onDestroy, and only if onCreate got as far as building
		// payEngine.
		if (payEngine != null)
			payEngine.a();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissProgress();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (payEngine != null && paying)
			payEngine.a(new sdk.pay.c.b() {
				@Override
				public void a(int status) {
					// Status 1 counts as success and any other value as failure; both paths close
					// the screen.
					if (status == 1) {
						showToast("支付成功");
						MCJFTPayActivity.this.finish();
					} else {
						showToast("支付失败");
						MCJFTPayActivity.this.finish();
					}
					paying = false;
				}
			});
	}
}

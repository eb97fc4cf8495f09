/*
 * Tracks the single payment in progress. startPay checks for channel info and a login token,
 * records the order and callback, then opens the H5 payment view and keeps its dialog. The getters
 * let the payment flow read back the order, callback and PlatformH5Pay of the latest attempt. Each
 * startPay call overwrites them.
 */
package com.weldatra.paysdk.core;

import android.content.Context;

import com.weldatra.open.OrderInfo;
import com.weldatra.open.PayCallback;
import com.weldatra.paysdk.activity.PlatformH5Pay;
import com.weldatra.paysdk.dialog.PlatformH5PayDialog;
import com.weldatra.paysdk.utils.StringUtils;
import com.weldatra.paysdk.utils.ToastUtil;

public class PayManager {
    private static PayManager instance;
    private PlatformH5Pay h5Pay;
    private PlatformH5PayDialog payDialog;
    private OrderInfo orderInfo = null;
    private PayCallback callback;

    private PayManager() {
    }

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }

        return instance;
    }

    public void startPay(Context context, OrderInfo info, PayCallback callback) {
        if (!GameInfo.getInstance().hasChannelInfo()) {
            ToastUtil.show(context, "渠道信息异常");
        } else {
            // The callback and order are stored before the token check. A call without a login
            // therefore still replaces the previous attempt's values, even though no payment view
            // opens.
            this.callback = callback;
            this.orderInfo = info;
            String token = UserManager.getInstance().getAccessToken();
            if (StringUtils.isEmpty(token)) {
                ToastUtil.show(context, "用户未登录");
            } else {
                this.h5Pay = new PlatformH5Pay(context);
                payDialog = h5Pay.show();
            }
        }

    }

    public PlatformH5Pay getH5Pay() {
        return h5Pay;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public PayCallback getCallback() {
        return callback;
    }
}

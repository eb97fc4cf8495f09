/*
 * Starts a WeChat payment from server-supplied parameters. pay marks PayStatus as paying, checks
 * that WeChat is installed and hands a WxPayParams to payWithParams. payWithParams validates the
 * fields the pay type needs, packs them into a Bundle and copies key values into the static
 * Constants fields. Type 1 goes through payWithWft with a token id; type 0 goes through
 * payWithWxApp with a signed PayReq sent via the WeChat open SDK. Both then register this object
 * with WXPayResultManager, and its payFinish callback here only logs.
 */
package com.weldatra.paysdk.core.wxpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.webchat.payments.agree.event.WXPayResultListener;
import app.webchat.payments.agree.utils.Constants;
import app.webchat.payments.agree.utils.WXPayResultManager;

import com.weldatra.paysdk.bean.WxPayParams;
import com.weldatra.paysdk.core.PayStatus;
import com.weldatra.paysdk.core.check.AppInstallChecker;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付
 *
 */
public class WxPayHelper implements WXPayResultListener {

    /**
     * Set in payWithParams and used later by payWithWxApp and payWithWft, so it holds the context
     * of the most recent payment.
     */
    public Context context;

    public void pay(Object value,Activity context, String gamePack) {// 调用微信支付接口
        // Raised before any check, so it is already set on every early return below.
        PayStatus.isPaying = true;

        if (!AppInstallChecker.isWeixinInstalled(context)) {// 判断微信客户端是否已安装
            ToastUtil.show(context, "没有安装微信");
        } else {
            // value must be a WxPayParams; any other type throws ClassCastException, which is not
            // caught in this method.
            WxPayParams payResponse = (WxPayParams) value;
            if (payResponse == null) {
                ToastUtil.show(context, "微信支付参数异常");
                LogUtil.error("WxPay", "微信支付无参数");
                return;
            }
            payWithParams(context, payResponse);
        }
    }


    private void payWithParams(Context context,  WxPayParams payResponse) {
        try {
            LogUtil.info("WxPay", "wxappid:" + payResponse.getWxAppId());
            // Without an app id nothing is sent and no toast is shown.
            if (TextUtils.isEmpty(payResponse.getWxAppId())) {
                LogUtil.error("WxPay", "wxappid is null");
                return;
            }
            this.context = context;
            Intent intent = new Intent();
            intent.setAction("app.webchat.payments.agree.trirdcontrolnew");
            Bundle args = new Bundle();

            // Concatenating with "" turns the int type into the string compared further down; for
            // example, 1 becomes "1".
            args.putString("wxpaytype", "" + payResponse.getWxPayType());
            args.putString("wxappid", payResponse.getWxAppId());
            args.putString("goodstype", payResponse.getGoodsType());

            Log.w("WxPay", context.getPackageName());
            // The package name comes from the context passed in.
            args.putString("gamepack", context.getPackageName());

            // Type 1 needs only a token id. Type 0 needs partner id, prepay id, timestamp, nonce
            // and sign, and any empty one aborts with a log line. Other types add no fields and
            // later match neither branch, so nothing is sent.
            if (1 == payResponse.getWxPayType()) {
                if (TextUtils.isEmpty(payResponse.getTokenId())) {
                    LogUtil.info("WxPay", "TokenId:wft TokenId is null");
                    return;
                }
                LogUtil.info("WxPay", payResponse.getTokenId());
                args.putString("tokenid", payResponse.getTokenId());
            } else if (payResponse.getWxPayType() == 0) {
                if (TextUtils.isEmpty(payResponse.getPartnerId())
                        || TextUtils.isEmpty(payResponse.getPrepayId())
                        || TextUtils.isEmpty(payResponse.getTimeStamp())
                        || TextUtils.isEmpty(payResponse.getNonceStr())
                        || TextUtils.isEmpty(payResponse.getSign())) {
                    LogUtil.info("WxPay", "wx 参数为空");
                    return;
                }
                args.putString("partnerid", payResponse.getPartnerId());
                args.putString("prepayid", payResponse.getPrepayId());
                args.putString("timestamp", payResponse.getTimeStamp());
                args.putString("noncestr", payResponse.getNonceStr());
                args.putString("sign", payResponse.getSign());
                // wxpackage is copied without an emptiness check.
                args.putString("wxpackage", payResponse.getWxPackage());
            }
            if (args != null) {
                String wxappid = args.getString("wxappid", "");
                String wxpaytype = args.getString("wxpaytype", "");
                // These go into static Constants fields, so they persist after this call and are
                // overwritten by the next payment.
                Constants.WXAPPID = wxappid;
                Constants.wxPayType = wxpaytype;
                Constants.goodsType = args.getString("goodstype", "");
                Constants.gamePack = args.getString("gamepack", "");
                Log.w("WxPay", "wxpaytype:" + wxpaytype);
                Log.w("WxPay", "gamePack:"
                        + args.getString("gamePack", ""));
                if ("1".equals(wxpaytype)) {
                    payWithWft(args.getString("tokenid", ""), wxappid);
                } else if ("0".equals(wxpaytype)) {
                    Log.w("WxPay", "wxpay");
                    // PayOrder2 carries the Bundle values into the PayReq fields one to one.
                    PayOrder2 payOrder = new PayOrder2();
                    payOrder.appId = args.getString("wxappid", "");
                    payOrder.partnerId = args.getString("partnerid", "");
                    payOrder.prepayId = args.getString("prepayid", "");
                    payOrder.timeStamp = args.getString("timestamp", "");
                    payOrder.nonceStr = args.getString("noncestr", "");
                    payOrder.sign = args.getString("sign", "");
                    payOrder.packageValue = args.getString("wxpackage", "");

                    payWithWxApp(payOrder);
                }
            }

        } catch (SecurityException e) {

            // A SecurityException is reported to the user as a toast; any other exception below is
            // only logged, so the caller gets no return signal either way.
            ToastUtil.show(context, "支付失败:" + "支付权限没有对改应用开放");
            LogUtil.info("WxPay", "wxpay SecurityException:" + e.toString());
        } catch (Exception e) {
            LogUtil.info("WxPay", "wxpay Exception:" + e.toString());
        }

    }

    /**
     * Plain holder for the type-0 order fields on their way from the Bundle to PayReq.
     */
    class PayOrder2 {
        String appId;
        String partnerId;
        String prepayId;
        String nonceStr;
        String timeStamp;
        String sign;
        String packageValue;
    }

    private void payWithWxApp(PayOrder2 payOrder) {
        Constants.WXAPPID = payOrder.appId;
        Log.w("WxPay", "wxPay");
        PayReq request = new PayReq();
        request.appId = payOrder.appId;
        request.partnerId = payOrder.partnerId;
        request.prepayId = payOrder.prepayId;
        request.nonceStr = payOrder.nonceStr;
        request.timeStamp = payOrder.timeStamp;
        request.sign = payOrder.sign;
        request.packageValue = payOrder.packageValue;
        Log.w("WxPay", "wxPay" + "   appId：" + payOrder.appId + " partnerid:"
                + payOrder.partnerId + " prepayid:" + payOrder.prepayId
                + " nonceStr:" + payOrder.nonceStr + " timeStamp:"
                + payOrder.timeStamp + " sign:" + payOrder.sign
                + " packageValue:" + payOrder.packageValue);
        // The API object is created and registered with the same app id before sendReq is called.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, Constants.WXAPPID);
        msgApi.registerApp(Constants.WXAPPID);
        msgApi.sendReq(request);
        // The watcher is added only after sendReq returns, so it is skipped if sending throws.
        WXPayResultManager.getInstance().addWatcher(this);
    }


    private void payWithWft(String tokenid, String appId) {
        try {
            Log.w("WxPay", "startWFTPay");
            // Fills the plugin's request with the token id and app id and starts it on context,
            // which must be an Activity for the cast to succeed.
            com.switfpass.pay.a.b reqParams = new com.switfpass.pay.a.b();
            reqParams.e(tokenid);
            reqParams.b(com.switfpass.pay.a_2.i);
            reqParams.g(appId);
            com.switfpass.pay.activity.PayPlugin.a((Activity) context, reqParams);
            // Registered only when the plugin call returns without throwing; failures are logged
            // and swallowed.
            WXPayResultManager.getInstance().addWatcher(this);
        } catch (Exception e) {
            Log.w("WxPay", "startWXPay:" + e);
        }

    }

    @Override
    public void payFinish() {
        Log.i("WxPay", "payFinish");
    }

}

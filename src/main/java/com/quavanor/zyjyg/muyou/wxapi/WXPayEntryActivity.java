/*
 * Receives WeChat Pay results through the open SDK's event handler, forwards them to another
 * activity, notifies watchers and closes. Both onCreate and onNewIntent pass the current intent to
 * wxApi.handleIntent, which calls back into onReq or onResp. onResp builds an intent whose action
 * is Constants.gamePack plus ".controlresback", with the result code and message as extras. It
 * starts that intent, then notifies WXPayResultManager watchers and finishes.
 */
package com.quavanor.zyjyg.muyou.wxapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import app.webchat.payments.agree.utils.Constants;
import app.webchat.payments.agree.utils.WXPayResultManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调
 */


public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The window flags and requestWindowFeature come before super.onCreate, because
        // requestWindowFeature must run before any content is added.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, Constants.WXAPPID);
        wxApi.registerApp(Constants.WXAPPID);
        wxApi.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newest intent, not
        // the one that first launched the activity.
        this.setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(final BaseReq req) {
    }

    @Override
    public void onResp(final BaseResp resp) {
        Log.w("WXPayEntryActivity", "wx result errCode:" + resp.errCode
                + ", errStr " + resp.errStr);

        try {
            Intent resIntent = new Intent();
            resIntent.setAction(Constants.gamePack + ".controlresback");
            Bundle bundle = new Bundle();
            bundle.putString("restype", "wxpay");
            bundle.putString("goodstype", Constants.goodsType);
            // The int code is turned into a string, so 0 becomes "0".
            bundle.putString("wxerrcode", resp.errCode + "");
            bundle.putString("wxerrstr", resp.errStr);
            resIntent.putExtras(bundle);
            startActivity(resIntent);
        } catch (ActivityNotFoundException e) {
            //异常处理
            Log.w("WXPayEntryActivity", "回调失败:没找到支付回调Activity");
            e.printStackTrace();
        } catch (Exception e) {
            //异常处理
            Log.w("WXPayEntryActivity", "异常信息:其他异常");
            e.printStackTrace();
        }

        // This runs whether or not starting the result activity succeeded, since both catch blocks
        // only log.
        WXPayResultManager.getInstance().notifyWatchers();

        this.finish();
    }

}

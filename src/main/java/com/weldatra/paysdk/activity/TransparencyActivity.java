/*
 * Runs a third-party login for the game in two passes through one activity. A first intent without
 * "restype" reads the login type, checks readiness through ControlInstallUtils and asks
 * OauthLoginRequest for an app id; the handler then starts the companion with it. The companion's
 * reply arrives as an intent that has a "restype", and its openId and token, or its code, go to
 * OauthLoginRequest.login. Results come back on the main-thread handler, which stores the account,
 * sets the PayStatus flags, passes the result to the HandlerHolder handler and finishes.
 */
package com.weldatra.paysdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.weldatra.paysdk.core.ControlInstallUtils;
import com.weldatra.paysdk.core.HandlerHolder;
import com.weldatra.paysdk.core.PayStatus;
import com.weldatra.paysdk.core.UserManager;
import com.weldatra.paysdk.entity.AccountInfo;
import com.weldatra.paysdk.request.OauthLoginRequest;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.ToastUtil;

/**
 * Game-side bridge for QQ / WeChat login: started with extra "logintype" ("qq" or "wx"), it starts the companion's
 * ThirdLoginActivity and takes back its "&lt;game package&gt;.controlresback" intent.
 */
public class TransparencyActivity extends Activity {
    private static final String TAG = "TransparencyActivity";
    /**
     * Set in onCreate and cleared in onDestroy only if it still points here, so an older
     * instance's destruction cannot clear a newer instance's reference.
     */
    public static TransparencyActivity instance;
    /**
     * Set in the first pass; startCompanion reads it later to choose between the qq and wx extras.
     */
    private String logintype;

    /**
     * Bound to the main looper, so results are handled on the main thread whichever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 263 carries the app id string for the companion.
                case 263:
                    startCompanion((String) msg.obj);
                    break;
                // 1 carries the AccountInfo of a successful login; it becomes the current user and
                // the flags are set before the game's handler hears of it.
                case 1:
                    AccountInfo info = (AccountInfo) msg.obj;
                    UserManager.getInstance().dataStore = info;
                    PayStatus.loggedIn = true;
                    PayStatus.online = true;
                    sendLoginResult(1, info);
                    break;
                // 264 and 2 carry an error message: it is shown as a toast and forwarded with what
                // -2.
                case 264:
                case 2:
                    ToastUtil.show(TransparencyActivity.this, String.valueOf(msg.obj));
                    sendLoginResult(-2, msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest intent.
        setIntent(intent);
        handle(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    private void handle(Intent intent) {
        String restype = intent.getStringExtra("restype");
        if (restype == null) {
            logintype = intent.getStringExtra("logintype");
            // When ensureReady returns false, no request is made and the activity stays open.
            if (ControlInstallUtils.ensureReady(this)) {
                new OauthLoginRequest(handler).loadAppId(logintype);
            }
        } else if ("qqlogin".equals(restype)) {
            new OauthLoginRequest(handler).login("qq", intent.getStringExtra("openId"), intent.getStringExtra("accessToken"));
        } else if ("wxlogin".equals(restype)) {
            // A WeChat login passes the code in place of the openId and an empty string as the
            // token.
            new OauthLoginRequest(handler).login("wx", intent.getStringExtra("wxcode"), "");
        } else {
            // "wxpay": WXPayEntryActivity tells the pay watchers itself; nothing waits here.
            LogUtil.info(TAG, "restype:" + restype + ", wxerrcode:" + intent.getStringExtra("wxerrcode"));
            finish();
        }
    }

    /** Starts the companion's ThirdLoginActivity with the app id the server gave. */
    private void startCompanion(String appId) {
        boolean qq = "qq".equals(logintype);
        Intent intent = new Intent("app.webchat.payments.agree.trirdcontrolnew");
        intent.putExtra("logintype", qq ? "qqlogin" : "wxlogin");
        intent.putExtra(qq ? "qqappid" : "wxappid", appId);
        intent.putExtra("gamepack", getPackageName());
        startActivity(intent);
    }

    /**
     * Forwards the result only when a handler is registered, so a null handler drops it; the
     * activity finishes either way.
     */
    private void sendLoginResult(int what, Object obj) {
        Handler loginHandler = HandlerHolder.getInstance().getHandler();
        if (loginHandler != null) {
            Message message = new Message();
            message.what = what;
            message.obj = obj;
            loginHandler.sendMessage(message);
        }
        finish();
    }
}

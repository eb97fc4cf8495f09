/*
 * Lazily created singleton that opens a FindTypeCallbacks login view after publishing a handler to
 * HandlerHolder. startlogin keeps the last non-null handler and stores the context. It closes any
 * view it showed before, then creates and shows a new one.
 */
package com.weldatra.open;

import android.content.Context;
import android.os.Handler;

import com.weldatra.paysdk.activity.FindTypeCallbacks;
import com.weldatra.paysdk.core.HandlerHolder;
import com.weldatra.paysdk.utils.LogUtil;

public class Transparency {
    private static final String TAG = "Transparency";
    Context mContext;
    private FindTypeCallbacks loginActivity;
    private static Transparency instance = null;

    private Handler mHandler;

    public Transparency() {
    }

    public static Transparency getTrans() {
        if (instance == null) {
            instance = new Transparency();
        }
        return instance;
    }

    /**
     * 在打开登录界面前先注册Handler
     *
     * @param context
     */
    public void startlogin(Context context, Handler handler) {
        if(context == null){
            LogUtil.error(TAG,"fun#startlogin context is null");
            return;
        }
        // A null handler keeps the one stored earlier, so HandlerHolder gets the last non-null
        // handler. On a first call with null, it gets null.
        if (handler != null) {
            this.mHandler = handler;
        }
        HandlerHolder.getInstance().setHandler(mHandler);

        this.mContext = context;
        // Closing the previous view first means each call leaves just the newest view open from
        // this object.
        if (loginActivity == null) {
            LogUtil.info(TAG, "first start");
        } else {
            loginActivity.close();
        }

        loginActivity = new FindTypeCallbacks(context);
        loginActivity.show();
    }
}

/*
 * One shared slot for the login-result Handler: a caller sets it, and senders such as
 * TransparencyActivity read it and skip sending when it is null.
 */
package com.weldatra.paysdk.core;

import android.os.Handler;

/** Holds the handler that receives the login result (what 1 success, -1 failure, -2 third-party failure). */
public class HandlerHolder {
    private static HandlerHolder instance;
    private Handler handler;

    public static HandlerHolder getInstance() {
        if (instance == null) {
            instance = new HandlerHolder();
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }
}

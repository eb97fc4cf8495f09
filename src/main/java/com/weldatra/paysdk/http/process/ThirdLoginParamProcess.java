/*
 * Asks the server for a random account for quick registration and returns the outcome as a
 * Message. start signs the single game_id parameter into a request body and posts it with xUtils.
 * The callback decodes the Base64 reply, checks status "1" and builds a RegisterAccountInfo. Every
 * exit, including a signing or network failure, goes through sendResult, and unlike the other
 * requests no session cookie store is set on this client.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.config.GameConfig;
import com.weldatra.paysdk.core.GameInfo;
import com.weldatra.paysdk.entity.RegisterAccountInfo;
import com.weldatra.paysdk.http.ResponseDecoder;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.SignUtils;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a random unused account and password for the quick register. Sends 261 with a
 * RegisterAccountInfo, otherwise 262 with a message.
 */
public class ThirdLoginParamProcess {
    /**
     * Set by start and read by the asynchronous callback; calling start again on the same object
     * replaces it, so an earlier pending reply goes to the new Handler.
     */
    private Handler handler;
    HttpUtils httpUtils = new HttpUtils();

    public void start(Handler handler) {
        this.handler = handler;
        Map<String, String> params = new HashMap<String, String>();
        params.put("game_id", GameInfo.getInstance().getGameId());
        RequestParams requestParams = new RequestParams();
        try {
            // If building the StringEntity throws UnsupportedEncodingException, that path reports
            // 262 and returns before any request is sent.
            requestParams.setBodyEntity(new StringEntity(SignUtils.sign(params)));
        } catch (UnsupportedEncodingException exception) {
            LogUtil.warn("ThirdLoginParamProcess", "fun#start UnsupportedEncodingException:" + exception);
            sendResult(262, "参数异常");
            return;
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, GameConfig.getInstance().getRandomUserUrl(), requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtil.debug("ThirdLoginParamProcess", "onFailure" + msg);
                sendResult(262, "网络异常");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(ResponseDecoder.decode(responseInfo));
                    // Success means only the string "1". A numeric 1 also matches because
                    // optString converts it, while any other value or a missing key falls to the
                    // failure branch.
                    if ("1".equals(json.optString("status"))) {
                        RegisterAccountInfo info = new RegisterAccountInfo();
                        info.setAccount(json.optString("account"));
                        info.setPassword(json.optString("password"));
                        sendResult(261, info);
                    } else {
                        String tip = json.optString("return_msg");
                        // An empty or missing return_msg is replaced by a fixed fallback text, so
                        // the 262 message is never blank.
                        sendResult(262, TextUtils.isEmpty(tip) ? "获取随机账号失败" : tip);
                    }
                } catch (Exception e) {
                    sendResult(262, "解析数据异常");
                }
            }
        });
    }

    private void sendResult(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        // With no Handler the result is dropped without notice.
        if (handler != null) {
            handler.sendMessage(message);
        }
    }
}

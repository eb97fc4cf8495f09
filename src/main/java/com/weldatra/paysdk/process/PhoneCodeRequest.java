/*
 * Requests an SMS verification code for a phone number. Callers set the phone and type, then call
 * post. post signs phone, type and game_id and posts them with the shared cookie store. On status
 * "1" it reports 49 with a PhoneCodeResult carrying the phone, and every failure reports 50 with a
 * message.
 */
package com.weldatra.paysdk.process;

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
import com.weldatra.paysdk.core.PhoneCodeResult;
import com.weldatra.paysdk.http.ResponseDecoder;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.SessionHolder;
import com.weldatra.paysdk.utils.SignUtils;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to send an SMS code to a phone (type "1" register, "2" bind, "" other). Sends 49
 * with a PhoneCodeResult, otherwise 50 with a message.
 */
public class PhoneCodeRequest {
    /**
     * phone is read again inside the callback, so calling setPhone before the reply arrives
     * changes the number in the result.
     */
    private String phone = "";
    private String type = "";
    private Handler handler;
    HttpUtils httpUtils = new HttpUtils();

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void post(Handler handler) {
        this.handler = handler;
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        // type is sent as set; nothing checks that it is one of the listed values.
        params.put("type", type);
        params.put("game_id", GameInfo.getInstance().getGameId());
        RequestParams requestParams = new RequestParams();
        try {
            requestParams.setBodyEntity(new StringEntity(SignUtils.sign(params)));
        } catch (UnsupportedEncodingException exception) {
            LogUtil.warn("PhoneCodeRequest", "fun#post UnsupportedEncodingException:" + exception);
            sendResult(50, "参数异常");
            return;
        }
        // The shared cookie store makes this request carry the same session cookies as a later
        // register or bind request.
        httpUtils.configCookieStore(SessionHolder.cookieStore);
        httpUtils.send(HttpRequest.HttpMethod.POST, GameConfig.getInstance().getSendSmsUrl(), requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtil.debug("PhoneCodeRequest", "onFailure" + msg);
                sendResult(50, "网络异常");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(ResponseDecoder.decode(responseInfo));
                    // Only status is read on success; the result carries this object's phone
                    // field, not a value from the reply.
                    if ("1".equals(json.optString("status"))) {
                        PhoneCodeResult result = new PhoneCodeResult();
                        result.setPhone(phone);
                        sendResult(49, result);
                    } else {
                        String tip = json.optString("return_msg");
                        // An empty or missing return_msg gives a fixed send-failure text.
                        sendResult(50, TextUtils.isEmpty(tip) ? "验证码发送失败" : tip);
                    }
                } catch (Exception e) {
                    // Bad Base64 or JSON ends here, with the parse-error text on 50.
                    sendResult(50, "解析数据异常");
                }
            }
        });
    }

    private void sendResult(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        // Without a Handler nothing is reported.
        if (handler != null) {
            handler.sendMessage(message);
        }
    }
}

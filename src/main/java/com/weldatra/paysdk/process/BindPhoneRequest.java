/*
 * Links a phone number to the current account using the code the user entered. Callers set the
 * phone, type and code, then call post. post signs them with the access token and game_id and
 * sends them with the shared cookie store to the update-data URL. The decoded reply's status "1"
 * maps to 51 and anything else to 52.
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
import com.weldatra.paysdk.core.UserManager;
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
 * Binds a phone to the logged-in user through the update-data URL (type "phone"). Sends 51 with the
 * server message, otherwise 52 with a message.
 */
public class BindPhoneRequest {
    private String phone = "";
    /**
     * type defaults to empty; the caller supplies the value the server expects through setType.
     */
    private String type = "";
    private String code = "";
    private Handler handler;
    HttpUtils httpUtils = new HttpUtils();

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void post(Handler handler) {
        this.handler = handler;
        Map<String, String> params = new HashMap<String, String>();
        // The access token goes out under user_id, which ties the binding to the logged-in user.
        params.put("user_id", UserManager.getInstance().getAccessToken());
        params.put("game_id", GameInfo.getInstance().getGameId());
        params.put("phone", phone);
        params.put("type", type);
        params.put("code", code);
        RequestParams requestParams = new RequestParams();
        try {
            // If building the body fails, the request is not sent and 52 is reported at once.
            requestParams.setBodyEntity(new StringEntity(SignUtils.sign(params)));
        } catch (UnsupportedEncodingException exception) {
            LogUtil.warn("BindPhoneRequest", "fun#post UnsupportedEncodingException:" + exception);
            sendResult(52, "参数异常");
            return;
        }
        httpUtils.configCookieStore(SessionHolder.cookieStore);
        httpUtils.send(HttpRequest.HttpMethod.POST, GameConfig.getInstance().getUpdateDataUrl(), requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtil.debug("BindPhoneRequest", "onFailure" + msg);
                sendResult(52, "网络异常");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(ResponseDecoder.decode(responseInfo));
                    // return_msg is read once for both branches; on success it is passed on even
                    // when it is empty.
                    String tip = json.optString("return_msg");
                    if ("1".equals(json.optString("status"))) {
                        sendResult(51, tip);
                    } else {
                        // A fallback text replaces an empty server message, so the 52 branch never
                        // shows a blank.
                        sendResult(52, TextUtils.isEmpty(tip) ? "绑定失败" : tip);
                    }
                } catch (Exception e) {
                    // Any decoding or JSON error lands here, so the Handler gets 52 instead of the
                    // exception escaping the callback.
                    sendResult(52, "解析数据异常");
                }
            }
        });
    }

    private void sendResult(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }
}

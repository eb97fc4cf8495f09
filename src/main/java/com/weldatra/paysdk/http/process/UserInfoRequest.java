/*
 * Fetches the session user's account, nickname and balance. post signs user_id, game_id, nickname
 * and server_id and posts them with the shared cookie store, then decodes the Base64 reply. Status
 * "1" becomes a UserInfoResult on what 1, and every other outcome becomes a message on what 2.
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
import com.weldatra.paysdk.bean.UserInfoResult;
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
 * The session user's info (account, nickname, coin balance). Sends 1 with a UserInfoResult,
 * otherwise 2 with a message. Without a token the server goes by the session cookie.
 */
public class UserInfoRequest {
    /**
     * Both fields default to empty strings and are sent as given; nothing here checks them.
     */
    private String nickname = "";
    private String serverId = "";
    private Handler handler;
    HttpUtils httpUtils = new HttpUtils();

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void post(Handler handler) {
        this.handler = handler;
        Map<String, String> params = new HashMap<String, String>();
        // The access token is sent under the key user_id, as in the other logged-in requests here.
        params.put("user_id", UserManager.getInstance().getAccessToken());
        params.put("game_id", GameInfo.getInstance().getGameId());
        params.put("nickname", nickname);
        params.put("server_id", serverId);
        RequestParams requestParams = new RequestParams();
        try {
            // Signing happens before any network work; an UnsupportedEncodingException reports 2
            // and returns, so no request goes out.
            requestParams.setBodyEntity(new StringEntity(SignUtils.sign(params)));
        } catch (UnsupportedEncodingException exception) {
            LogUtil.warn("UserInfoRequest", "fun#post UnsupportedEncodingException:" + exception);
            sendResult(2, "参数异常");
            return;
        }
        // Uses the same cookie store as the other logged-in requests, so cookies set by earlier
        // replies are sent here too.
        httpUtils.configCookieStore(SessionHolder.cookieStore);
        httpUtils.send(HttpRequest.HttpMethod.POST, GameConfig.getInstance().getUserInfoUrl(), requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtil.debug("UserInfoRequest", "onFailure" + msg);
                sendResult(2, "网络异常");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(ResponseDecoder.decode(responseInfo));
                    if ("1".equals(json.optString("status"))) {
                        UserInfoResult result = new UserInfoResult();
                        result.setAccount(json.optString("account"));
                        result.setNickname(json.optString("nickname"));
                        // balance is kept as the raw string from the reply, unlike PtbMoneyQuery,
                        // which parses it to a float; a missing key gives an empty string.
                        result.setBalance(json.optString("balance"));
                        sendResult(1, result);
                    } else {
                        String tip = json.optString("return_msg");
                        sendResult(2, TextUtils.isEmpty(tip) ? "获取用户信息失败" : tip);
                    }
                } catch (Exception e) {
                    // Covers bad Base64, non-JSON text and a missing result alike, and reports
                    // them all with one parse-error message.
                    sendResult(2, "解析数据异常");
                }
            }
        });
    }

    private void sendResult(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        // Messages are posted only when a Handler was given; with a null Handler the request fires
        // and nothing is reported.
        if (handler != null) {
            handler.sendMessage(message);
        }
    }
}

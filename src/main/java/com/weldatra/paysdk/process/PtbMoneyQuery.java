/*
 * Reads the user's coin balance from the server and caches it locally. query signs the access
 * token and game_id, posts them with the shared cookie store and decodes the Base64 reply. On
 * status "1" it stores the balance through UserPrefs before sending a PtbResult on 24, and any
 * failure sends a message on 25.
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
import com.weldatra.paysdk.entity.PtbResult;
import com.weldatra.paysdk.http.ResponseDecoder;
import com.weldatra.paysdk.storage.UserPrefs;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.SessionHolder;
import com.weldatra.paysdk.utils.SignUtils;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user's platform-coin balance. Sends 24 with a PtbResult, otherwise 25 with a message.
 */
public class PtbMoneyQuery {
    /**
     * Kept for the asynchronous callback; calling query again on the same object sends earlier
     * pending replies to the new Handler.
     */
    private Handler handler;
    HttpUtils httpUtils = new HttpUtils();

    /**
     * There are no setters: the request depends only on UserManager's token and GameInfo's game id
     * at call time.
     */
    public void query(Handler handler) {
        this.handler = handler;
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", UserManager.getInstance().getAccessToken());
        params.put("game_id", GameInfo.getInstance().getGameId());
        RequestParams requestParams = new RequestParams();
        try {
            requestParams.setBodyEntity(new StringEntity(SignUtils.sign(params)));
        } catch (UnsupportedEncodingException exception) {
            LogUtil.warn("PtbMoneyQuery", "fun#query UnsupportedEncodingException:" + exception);
            sendResult(25, "参数异常");
            return;
        }
        httpUtils.configCookieStore(SessionHolder.cookieStore);
        httpUtils.send(HttpRequest.HttpMethod.POST, GameConfig.getInstance().getPlatformCoinUrl(), requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtil.debug("PtbMoneyQuery", "onFailure" + msg);
                sendResult(25, "网络异常");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(ResponseDecoder.decode(responseInfo));
                    if ("1".equals(json.optString("status"))) {
                        PtbResult result = new PtbResult();
                        // optDouble falls back to 0 when balance is missing or not numeric, so a
                        // success reply without it reports and caches 0.0. The double is then
                        // narrowed to float, so 12.5 stays 12.5, but large values or long decimals
                        // lose precision.
                        result.setPtbNum((float) json.optDouble("balance", 0));
                        // The balance goes to UserPrefs under "save"/"ptbNum" as the float's text,
                        // for example "12.5" or "0.0", before the Handler is told.
                        UserPrefs.getOrSetValue("save", "ptbNum", String.valueOf(result.getPtbNum()));
                        sendResult(24, result);
                    } else {
                        String tip = json.optString("return_msg");
                        sendResult(25, TextUtils.isEmpty(tip) ? "查询失败" : tip);
                    }
                } catch (Exception e) {
                    sendResult(25, "解析数据异常");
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

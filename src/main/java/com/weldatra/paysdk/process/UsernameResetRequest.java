/*
 * Sends a signed lookup built from the reset form's fields and reports the outcome to a handler as
 * one android Message. post stores the handler, signs the five fields, then posts with the shared
 * session cookies. The xUtils callback parses the decoded body and calls sendResult, the only
 * place messages are built. Because the handler lives in a field and is read only when a result is
 * sent, a second post on the same object also redirects the answer of an earlier request still in
 * flight.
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
import com.weldatra.paysdk.entity.AccountInfo;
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
 * Looks an account up by name for a password reset (user info URL with "account"). The entered real name
 * and id card go along, and the server compares them with the account's: the stored ones never come back.
 * Sends 37 with an AccountInfo (user id, account, phone, the comparison as status: 0 no real-name info,
 * 1 match, 2 no match), otherwise 38 with a message.
 * setAccount/setUsername name one value, and so do setType/setPlatformId.
 */
public class UsernameResetRequest {
    /**
     * Each field starts as "", and SignUtils sends a null set later as "" too, so all four keys
     * are always in the signed body.
     */
    private String account = "";
    private String type = "";
    private String idCard = "";
    private String realName = "";
    private Handler handler;
    /**
     * One HttpUtils per object; every post points its cookie store at the shared SessionHolder
     * store before sending.
     */
    HttpUtils httpUtils = new HttpUtils();

    public void setAccount(String account) {
        this.account = account;
    }

    public void setUsername(String username) {
        this.account = username;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPlatformId(String platformId) {
        this.type = platformId;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void post(Handler handler) {
        this.handler = handler;
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("type", type);
        params.put("idcard", idCard);
        params.put("real_name", realName);
        // game_id is read from the GameInfo singleton at the moment of posting, not from a setter.
        params.put("game_id", GameInfo.getInstance().getGameId());
        RequestParams requestParams = new RequestParams();
        try {
            requestParams.setBodyEntity(new StringEntity(SignUtils.sign(params)));
        } catch (UnsupportedEncodingException exception) {
            LogUtil.warn("UsernameResetRequest", "fun#post UnsupportedEncodingException:" + exception);
            // A failure to build the body answers 38 at once and sends nothing; the handler was
            // stored just above, so this message still arrives.
            sendResult(38, "参数异常");
            return;
        }
        httpUtils.configCookieStore(SessionHolder.cookieStore);
        httpUtils.send(HttpRequest.HttpMethod.POST, GameConfig.getInstance().getUserInfoUrl(), requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtil.debug("UsernameResetRequest", "onFailure" + msg);
                sendResult(38, "网络异常");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(ResponseDecoder.decode(responseInfo));
                    // Success needs status to read as "1"; a numeric 1 in the JSON also passes,
                    // since optString turns it into "1".
                    if ("1".equals(json.optString("status"))) {
                        AccountInfo info = new AccountInfo();
                        info.setUserId(json.optString("user_id"));
                        info.setAccount(json.optString("account"));
                        info.setPhone(json.optString("phone"));
                        // optInt turns a missing or non-numeric real_name_check into 0, which
                        // reads the same as no real-name info.
                        info.setStatus(json.optInt("real_name_check"));
                        sendResult(37, info);
                    } else {
                        String tip = json.optString("return_msg");
                        sendResult(38, TextUtils.isEmpty(tip) ? "账号不存在" : tip);
                    }
                } catch (Exception e) {
                    // A failure in ResponseDecoder or JSON parsing, including a body that is not
                    // JSON, ends as 38 with a fixed text.
                    sendResult(38, "解析数据异常");
                }
            }
        });
    }

    private void sendResult(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        // Without a handler the message is built and dropped.
        if (handler != null) {
            handler.sendMessage(message);
        }
    }
}

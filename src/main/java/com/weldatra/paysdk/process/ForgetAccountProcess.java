/*
 * Starts account recovery by phone number. The caller sets the phone, then post signs a map of the
 * game id and the phone through SignUtils. The signed string is wrapped as the body and sent by a
 * ForgmentAccountRequest tied to the caller's Handler to the configured forget-account URL.
 */
package com.weldatra.paysdk.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.core.GameInfo;
import com.weldatra.paysdk.config.GameConfig;
import com.weldatra.paysdk.request.ForgmentAccountRequest;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.SignUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 忘记账号处理类
 */
public class ForgetAccountProcess {
    /**
     * Starts as an empty string, so calling post without setPhone still puts a non-null phone
     * value into the map.
     */
    private String phone = "";

    /**
     * 组织参数，准备post
     */
    private String buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("game_id", GameInfo.getInstance().getGameId());
        params.put("phone", phone);

        LogUtil.warn("ForgmentAccountProcess", "fun#ptb_pay params:" + params.toString());
        return SignUtils.sign(params);
    }

    /**
     * 忘记账号提交请求参数
     */
    public void post(Handler handler) {
        RequestParams requestParams = new RequestParams();
        try {
            StringEntity entity = new StringEntity(buildParams());
            requestParams.setBodyEntity(entity);
        } catch (UnsupportedEncodingException exception) {
            LogUtil.warn("ForgmentAccountProcess", "fun#post UnsupportedEncodingException:" + exception);
            requestParams = null;
        }

        // A missing handler and a failed body both end the call here with no request sent.
        if (handler == null || requestParams == null) {
            LogUtil.warn("ForgmentAccountProcess", "fun#post handler is null or url is null");
            return;
        }
        ForgmentAccountRequest forgmentAccountRequest = new ForgmentAccountRequest(handler);
        forgmentAccountRequest.post(GameConfig.getInstance().getForgetAccountUrl(), requestParams);
    }

    public void setPhone(String phone) {
        this.phone=phone;
    }
}

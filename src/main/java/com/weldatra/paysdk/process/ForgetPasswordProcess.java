/*
 * Submits a forgotten-password reset. The caller fills the phone, verification code, new password,
 * user id, type, ID number and real name through the setters, then calls post. buildParams puts
 * all of these, together with the game id, into one map, logs a masked copy and returns the
 * SignUtils-signed string. post wraps that string as the body and hands it to a
 * ForgetPasswordRequest for the configured forget-password URL.
 */
package com.weldatra.paysdk.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.core.GameInfo;
import com.weldatra.paysdk.config.GameConfig;
import com.weldatra.paysdk.request.ForgetPasswordRequest;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.SignUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 获取忘记密码请求参数
 */
public class ForgetPasswordProcess {
    /**
     * Every field starts as an empty string, so any field not set before post still goes into the
     * map under its key as an empty value rather than null.
     */
    private String phone="";
    private String code = "";
    private String password = "";
    private String userId = "";
    private String type = "";
    private String idCard = "";
    private String realName = "";

    /**
     * 组织参数，准备post
     */
    private String buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("game_id", GameInfo.getInstance().getGameId());
        params.put("password",password);
        params.put("code",code);
        params.put("phone",phone);
        params.put("type",type);
        params.put("idcard",idCard);
        params.put("real_name",realName);

        // 日志中不输出明文密码
        Map<String, String> logParams = new HashMap<String, String>(params);
        // The copy is a separate map, so masking the password here leaves the map that gets signed
        // unchanged.
        logParams.put("password", "***");
        LogUtil.warn("ForgmentPasswordProcess", "fun#ptb_pay params:" + logParams.toString());
        return SignUtils.sign(params);
    }

    /**
     * 忘记密码信息提交
     */
    public void post(Handler handler) {
        RequestParams requestParams = new RequestParams();
        try {
            StringEntity entity = new StringEntity(buildParams());
            requestParams.setBodyEntity(entity);
        } catch (UnsupportedEncodingException exception) {
            LogUtil.warn("ForgmentPasswordProcess", "fun#post UnsupportedEncodingException:" + exception);
            requestParams = null;
        }

        // As in ForgetAccountProcess, the handler is checked after signing, so a null handler
        // still causes buildParams to run and log before the call returns.
        if (handler == null || requestParams == null) {
            LogUtil.warn("ForgmentPasswordProcess", "fun#post handler is null or url is null");
            return;
        }
        ForgetPasswordRequest forgmentPasswordRequest = new ForgetPasswordRequest(handler);
        forgmentPasswordRequest.post(GameConfig.getInstance().getForgetPasswordUrl(), requestParams);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCode(String code) {
        this.code=code;
    }

    public void setPassword(String password) {
        this.password=password;
    }

    public void setUserId(String userId) {
        this.userId=userId;
    }

    public void setType(String type) {
        this.type=type;
    }

    public void setIdCard(String idCard) {
        this.idCard=idCard;
    }

    public void setRealName(String realName) {
        this.realName=realName;
    }
}

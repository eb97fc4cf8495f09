/*
 * Submits an ID-card and real-name change for the current user. Callers set the ID number and the
 * name through the setters, then call post. post builds a parameter map that also holds the user's
 * access token and the game id. SignUtils turns that map into a signed string, which becomes the
 * request body. A CertificateRequest bound to the caller's Handler then sends it to the configured
 * ID-card change URL.
 */
package com.weldatra.paysdk.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.core.GameInfo;
import com.weldatra.paysdk.core.UserManager;
import com.weldatra.paysdk.config.GameConfig;
import com.weldatra.paysdk.request.CertificateRequest;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.SignUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 更改身份证
 */

public class CertificateProcess {
    /**
     * Both fields stay null until their setters are called; post puts whatever they hold into the
     * map, null included, since HashMap accepts null values.
     */
    private String idCard;
    private String realName;

    /**
     * 组织身份证修改请求参数并发送
     */
    public void post(Handler handler){
        // Without a handler nothing could receive the response, so nothing is built or sent.
        if(handler == null){
            LogUtil.warn("CertificateProcess","fun#post handler is null");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("idcard",idCard);
        params.put("real_name",realName);
        params.put("user_id",UserManager.getInstance().getAccessToken());
        params.put("game_id", GameInfo.getInstance().getGameId());

        String postSign = SignUtils.sign(params);
        // TextUtils.isEmpty treats both null and the empty string as empty, so either result from
        // signing stops the request before any body is formed.
        if(TextUtils.isEmpty(postSign)){
            LogUtil.warn("CertificateProcess","fun#post param is null");
            return;
        }
        RequestParams requestParams = new RequestParams();
        LogUtil.info("CertificateProcess","fun#post params:"+params.keySet());
        try {
            StringEntity entity = new StringEntity(postSign);
            requestParams.setBodyEntity(entity);
        } catch (UnsupportedEncodingException exception) {
            LogUtil.warn("CertificateProcess","fun#post UnsupportedEncodingException:"+exception);
            requestParams = null;
        }

        if(requestParams != null){
            CertificateRequest certificateRequest = new CertificateRequest(handler);
            certificateRequest.post(GameConfig.getInstance().getIdCardChangeUrl(), requestParams);
        }else{
            LogUtil.warn("CertificateProcess","fun#post RequestParams is null");
        }
    }

    public void setIdCard(String idCard) {
        this.idCard=idCard;
    }

    public void setRealName(String realName) {
        this.realName=realName;
    }
}

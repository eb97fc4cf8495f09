/*
 * Reports a role level change for the current user to the server. The caller sets the numeric type
 * and the level, then calls post. post fills a map with the access token, the game id, the type as
 * text and the level, and signs it through SignUtils. The signed string becomes the body of a
 * ChangePlayerLevelRequest, which also receives the level and posts to the configured player
 * update URL. A missing handler or a failed signing stops the request before anything is sent.
 */
package com.weldatra.paysdk.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.core.GameInfo;
import com.weldatra.paysdk.core.UserManager;
import com.weldatra.paysdk.config.GameConfig;
import com.weldatra.paysdk.request.ChangePlayerLevelRequest;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.SignUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class ChangePlayerLevelProcess {
    private int type;
    private String roleLevel;

    public void setType(int type) {
        this.type = type;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    /**
     * 组织角色修改请求参数并发送
     */
    public void post(Handler handler){
        if(handler == null){
            LogUtil.warn("ChangePlayerLevelProcess","fun#post handler is null");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id",UserManager.getInstance().getAccessToken());
        params.put("game_id", GameInfo.getInstance().getGameId());
        // Concatenating with the empty string gives the int's decimal text, so type 2 becomes "2",
        // and an unset type goes out as "0".
        params.put("type",""+type);
        params.put("role_level",roleLevel);

        String postSign = SignUtils.sign(params);
        if(TextUtils.isEmpty(postSign)){
            LogUtil.warn("ChangePlayerLevelProcess","fun#post param is null");
            return;
        }
        RequestParams requestParams = new RequestParams();
        LogUtil.info("ChangePlayerLevelProcess","fun#post postSign:"+params.toString());
        try {
            StringEntity entity = new StringEntity(postSign);
            requestParams.setBodyEntity(entity);
        } catch (UnsupportedEncodingException exception) {
            LogUtil.warn("ChangePlayerLevelProcess","fun#post UnsupportedEncodingException:"+exception);
            // Clearing requestParams routes control to the else branch below, so a body that could
            // not be built is never sent.
            requestParams = null;
        }

        if(requestParams != null){
            ChangePlayerLevelRequest changePlayerLevelRequest = new ChangePlayerLevelRequest(handler,roleLevel);
            changePlayerLevelRequest.post(GameConfig.getInstance().getUpdatePlayUrl(), requestParams);
        }else{
            LogUtil.warn("ChangePlayerLevelProcess","fun#post RequestParams is null");
        }
    }
}

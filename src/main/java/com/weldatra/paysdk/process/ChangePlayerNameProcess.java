/*
 * Reports a role name change for the current user, following the same steps as the level change:
 * set the type and the name, then call post. The parameter map carries the access token, the game
 * id, the type as decimal text and role_name. It is signed through SignUtils and sent as the body
 * by a ChangePlayerLevelRequest. That request is given the name where the level flow passes a
 * level, and it posts to the same player update URL.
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

public class ChangePlayerNameProcess {
    private int type;
    private String roleName;

    public void setType(int type) {
        this.type = type;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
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
        // An unset type field goes out as "0", the int default turned into text.
        params.put("type",""+type);
        params.put("role_name",roleName);

        String postSign = SignUtils.sign(params);
        // An empty or null signed string means no body can be formed, so the method returns before
        // any request object exists.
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
            requestParams = null;
        }

        if(requestParams != null){
            ChangePlayerLevelRequest changePlayerNameRequest = new ChangePlayerLevelRequest(handler,roleName);
            changePlayerNameRequest.post(GameConfig.getInstance().getUpdatePlayUrl(), requestParams);
        }else{
            LogUtil.warn("ChangePlayerLevelProcess","fun#post RequestParams is null");
        }
    }
}

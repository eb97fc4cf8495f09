/*
 * Reports the player's role to the server. Callers set the server, role name, level and user id,
 * then call post. post signs these together with game_id, attaches the shared SessionHolder cookie
 * store and sends them. The callback decodes the Base64 JSON reply and maps status "1" to 102 and
 * anything else to 103 on the given Handler.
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
import com.weldatra.paysdk.config.GameConfig;
import com.weldatra.paysdk.core.GameInfo;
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
 * Uploads the role (server, name, level) to the save-play-info URL. Sends 102 with the server
 * message, otherwise 103 with a message.
 */
public class UploadRoleRequest {
    /**
     * Fields start as empty strings, so an unset value is sent as an empty parameter rather than
     * null.
     */
    private String serverName = "";
    private String roleName = "";
    private String roleLevel = "";
    private String userId = "";
    private Handler handler;
    HttpUtils httpUtils = new HttpUtils();

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void post(Handler handler) {
        this.handler = handler;
        Map<String, String> params = new HashMap<String, String>();
        // user_id comes from setUserId, not from UserManager as in the other requests, so if
        // setUserId was not called an empty user_id is sent.
        params.put("user_id", userId);
        params.put("game_id", GameInfo.getInstance().getGameId());
        params.put("server_name", serverName);
        params.put("role_name", roleName);
        params.put("role_level", roleLevel);
        RequestParams requestParams = new RequestParams();
        try {
            requestParams.setBodyEntity(new StringEntity(SignUtils.sign(params)));
        } catch (UnsupportedEncodingException exception) {
            LogUtil.warn("UploadRoleRequest", "fun#post UnsupportedEncodingException:" + exception);
            sendResult(103, "参数异常");
            return;
        }
        // Sharing SessionHolder's cookie store makes this request carry the same session cookies
        // as the other clients that use it.
        httpUtils.configCookieStore(SessionHolder.cookieStore);
        httpUtils.send(HttpRequest.HttpMethod.POST, GameConfig.getInstance().getSavePlayInfoUrl(), requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtil.debug("UploadRoleRequest", "onFailure" + msg);
                sendResult(103, "网络异常");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(ResponseDecoder.decode(responseInfo));
                    // return_msg is read before the status check so both branches can use it; on
                    // success it may be an empty string.
                    String tip = json.optString("return_msg");
                    if ("1".equals(json.optString("status"))) {
                        sendResult(102, tip);
                    } else {
                        // An empty or missing return_msg falls back to a fixed text, so 103 always
                        // carries a non-empty message.
                        sendResult(103, TextUtils.isEmpty(tip) ? "上传失败" : tip);
                    }
                } catch (Exception e) {
                    sendResult(103, "解析数据异常");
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

/*
 * Builds a signed request for the community page and hands it, with the caller's handler, to
 * SheQuRequest, which posts it to the webwell info URL and answers through that handler. The
 * user_id field is filled from the access token, not from a user id.
 */
package com.weldatra.paysdk.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.config.GameConfig;
import com.weldatra.paysdk.core.GameInfo;
import com.weldatra.paysdk.core.UserManager;
import com.weldatra.paysdk.request.SheQuRequest;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.SignUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Asks for the community page address (257 url, 258 closed, 4 failure, from SheQuRequest).
 */
public class ShequLoader {

    public void load(Handler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", UserManager.getInstance().getAccessToken());
        params.put("game_id", GameInfo.getInstance().getGameId());
        RequestParams requestParams = new RequestParams();
        try {
            requestParams.setBodyEntity(new StringEntity(SignUtils.sign(params)));
        } catch (UnsupportedEncodingException exception) {
            LogUtil.warn("ShequLoader", "fun#load UnsupportedEncodingException:" + exception);
            // On an encoding failure the params become null and are still passed on, so
            // SheQuRequest's own check of its input decides what the handler receives.
            requestParams = null;
        }
        new SheQuRequest(handler).post(GameConfig.getInstance().getWebwellInfoUrl(), requestParams);
    }
}

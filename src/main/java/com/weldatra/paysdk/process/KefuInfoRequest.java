/*
 * Builds a signed game_id body for the customer-service URL and leaves the sending and reply
 * handling to ForgmentAccountKefuRequest, which reports to the Handler.
 */
package com.weldatra.paysdk.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.config.GameConfig;
import com.weldatra.paysdk.core.GameInfo;
import com.weldatra.paysdk.request.ForgmentAccountKefuRequest;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.SignUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Asks for the customer-service text (265 content, 272 tip, from ForgmentAccountKefuRequest).
 */
public class KefuInfoRequest {

    public void post(Handler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("game_id", GameInfo.getInstance().getGameId());
        RequestParams requestParams = new RequestParams();
        try {
            requestParams.setBodyEntity(new StringEntity(SignUtils.sign(params)));
        } catch (UnsupportedEncodingException exception) {
            LogUtil.warn("KefuInfoRequest", "fun#post UnsupportedEncodingException:" + exception);
            // Unlike the other requests, a body failure reports no error here; post is still
            // called, with null params.
            requestParams = null;
        }
        // A new request object is created on each call, so repeated posts share no state.
        new ForgmentAccountKefuRequest(handler).post(GameConfig.getInstance().getKefuUrl(), requestParams);
    }
}

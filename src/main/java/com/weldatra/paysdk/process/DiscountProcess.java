/*
 * Asks the server for the current game's discount data. post builds the body from a map holding
 * only the game id, signed by SignUtils. A DiscountRequest that reports to the caller's Handler
 * sends it to the configured rebate URL.
 */
package com.weldatra.paysdk.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.core.GameInfo;
import com.weldatra.paysdk.config.GameConfig;
import com.weldatra.paysdk.request.DiscountRequest;
import com.weldatra.paysdk.utils.LogUtil;
import com.weldatra.paysdk.utils.SignUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class DiscountProcess {

    /**
     * 组织参数，准备post
     */
    private String buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("game_id", GameInfo.getInstance().getGameId());

        LogUtil.warn("DiscountProcess", "fun#ptb_pay params:" + params.toString());
        return SignUtils.sign(params);
    }

    /**
     * 发起获取折扣请求
     */
    public void post(Handler handler) {
        RequestParams requestParams = new RequestParams();
        try {
            StringEntity entity = new StringEntity(buildParams());
            requestParams.setBodyEntity(entity);
        } catch (UnsupportedEncodingException exception) {
            LogUtil.warn("DiscountProcess", "fun#post UnsupportedEncodingException:" + exception);
            requestParams = null;
        }

        // The handler is checked only after the body is built, so buildParams and its log line run
        // even when the request is then dropped. An encoding failure from the catch above also
        // ends the call here.
        if (handler == null || requestParams == null) {
            LogUtil.warn("DiscountProcess", "fun#post handler is null or url is null");
            return;
        }
        DiscountRequest request = new DiscountRequest(handler);
        request.post(GameConfig.getInstance().getRebateUrl(), requestParams);
    }
}

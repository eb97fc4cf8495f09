/*
 * Creates a payment order on the server. Callers set the goods, price, remark, extend, pay type,
 * server and role, then call post. post merges these with the game and promoter values from
 * GameInfo and the access token, signs them and posts them with the shared cookie store. A reply
 * with status "1" becomes a PayInfo on what 67, and network, signing, parse and server failures
 * all arrive as a message on what 23.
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
import com.weldatra.paysdk.core.UserManager;
import com.weldatra.paysdk.entity.PayInfo;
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
 * Places a Jubao order. Sends 67 with the PayInfo the Jubao SDK needs, otherwise 23 with a message.
 */
public class PayRequest {
    /**
     * All order fields default to empty strings and are sent unchecked; goodsPrice is a string, so
     * its format is whatever the caller passes.
     */
    private String goodsName = "";
    private String goodsPrice = "";
    private String remark = "";
    private String extend = "";
    private String payType = "";
    private String serverName = "";
    private String roleName = "";
    private Handler handler;
    HttpUtils httpUtils = new HttpUtils();

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void post(Handler handler) {
        this.handler = handler;
        // GameInfo is read once, so all game and promoter values come from the same instance.
        GameInfo game = GameInfo.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", UserManager.getInstance().getAccessToken());
        params.put("game_id", game.getGameId());
        params.put("game_name", game.getGameName());
        params.put("game_appid", game.getGameAppId());
        params.put("promote_id", game.getPromoteId());
        params.put("promote_account", game.getPromoteAccount());
        // The request keys are good_name and good_price, while the reply uses goods_name; keep
        // both spellings as they are.
        params.put("good_name", goodsName);
        params.put("good_price", goodsPrice);
        // remark and extend are passed through untouched, and nothing here reads them back.
        params.put("remark", remark);
        params.put("extend", extend);
        params.put("pay_type", payType);
        params.put("server_name", serverName);
        params.put("role_name", roleName);
        RequestParams requestParams = new RequestParams();
        try {
            // A body-building failure reports 23 and returns, so no order is created.
            requestParams.setBodyEntity(new StringEntity(SignUtils.sign(params)));
        } catch (UnsupportedEncodingException exception) {
            LogUtil.warn("PayRequest", "fun#post UnsupportedEncodingException:" + exception);
            sendResult(23, "参数异常");
            return;
        }
        httpUtils.configCookieStore(SessionHolder.cookieStore);
        httpUtils.send(HttpRequest.HttpMethod.POST, GameConfig.getInstance().getJubaobarPayUrl(), requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtil.debug("PayRequest", "onFailure" + msg);
                sendResult(23, "网络异常");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(ResponseDecoder.decode(responseInfo));
                    // Only status "1" counts as an order; the reply's fields are copied into
                    // PayInfo as strings, empty where a key is missing.
                    if ("1".equals(json.optString("status"))) {
                        PayInfo info = new PayInfo();
                        info.setAppId(json.optString("app_id"));
                        info.setAmount(json.optString("amount"));
                        info.setGoodsName(json.optString("goods_name"));
                        info.setPayId(json.optString("pay_id"));
                        info.setPlayerId(json.optString("player_id"));
                        sendResult(67, info);
                    } else {
                        String tip = json.optString("return_msg");
                        // Uses the server message if there is one, otherwise a fixed order-failure
                        // text.
                        sendResult(23, TextUtils.isEmpty(tip) ? "下单失败" : tip);
                    }
                } catch (Exception e) {
                    // Parse errors share code 23 with network and server failures, so the Handler
                    // can tell them apart only by the text.
                    sendResult(23, "解析数据异常");
                }
            }
        });
    }

    private void sendResult(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        // A null Handler drops the result.
        if (handler != null) {
            handler.sendMessage(message);
        }
    }
}

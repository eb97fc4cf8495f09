/*
 * Carries the five order values that PayRequest copies from a successful reply (app_id, amount,
 * goods_name, pay_id, player_id) to the caller's Handler. All are kept unchecked as strings,
 * exactly as optString gave them, so a key missing from the reply arrives as an empty string.
 */
package com.weldatra.paysdk.entity;

/** Jubao order parameters. */
public class PayInfo {
    private String appId;
    private String amount;
    private String goodsName;
    private String payId;
    private String playerId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }
}

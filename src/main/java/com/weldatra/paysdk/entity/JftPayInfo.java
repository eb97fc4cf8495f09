/*
 * A plain serializable holder for one JFT order: eleven string fields with getters and setters and
 * no checks, so any field stays null until it is set. Implementing Serializable lets it travel as
 * an Intent extra, and because every field is a String it needs nothing more to serialize.
 */
package com.weldatra.paysdk.entity;

import java.io.Serializable;

/** JFT order parameters, passed to MCJFTPayActivity as the extra "jft". */
public class JftPayInfo implements Serializable {
    /**
     * nameText and priceText are display strings kept apart from goodsName and payAmount; nothing
     * here ties the two pairs together or keeps them in step.
     */
    private String nameText;
    private String priceText;
    private String orderId;
    private String appId;
    private String signKey;
    private String callbackUrl;
    private String userId;
    private String goodsName;
    private String goodsDesc;
    private String payAmount;
    private String extraData;

    public String getNameText() {
        return nameText;
    }

    public void setNameText(String nameText) {
        this.nameText = nameText;
    }

    public String getPriceText() {
        return priceText;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * Only orderId, appId, goodsName and payAmount are printed; signKey, callbackUrl, userId and
     * the other fields are left out, and unset fields print as null.
     */
    @Override
    public String toString() {
        return "JftPayInfo{orderId=" + orderId + ", appId=" + appId + ", goodsName=" + goodsName + ", payAmount=" + payAmount + "}";
    }
}

/*
 * Plain holder of WeChat pay parameters with no logic; every field is a string except the integer
 * wxPayType.
 */
package com.weldatra.paysdk.bean;

/** WeChat pay parameters; wxPayType 0 WeChat app, 1 SwiftPass (tokenId). */
public class WxPayParams {
    /**
     * A type that is never set reads as 0, the first of the two cases.
     */
    private int wxPayType;
    private String wxAppId;
    private String goodsType;
    private String tokenId;
    private String partnerId;
    private String prepayId;
    /**
     * Kept as a string, so no number conversion happens here.
     */
    private String timeStamp;
    private String nonceStr;
    /**
     * Stored as given; nothing in this class computes or checks it.
     */
    private String sign;
    /**
     * package is a Java keyword and cannot name a field, so this field carries the wx prefix.
     */
    private String wxPackage;

    public int getWxPayType() {
        return wxPayType;
    }

    public void setWxPayType(int wxPayType) {
        this.wxPayType = wxPayType;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getWxPackage() {
        return wxPackage;
    }

    public void setWxPackage(String wxPackage) {
        this.wxPackage = wxPackage;
    }
}

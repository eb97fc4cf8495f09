/*
 * Plain holder for one record's amount, creation time and pay way, all stored as strings.
 */
package com.weldatra.paysdk.bean;

/** One platform-coin record. */
public class PtbRecord {
    /**
     * The amount stays a String, so callers must parse it before doing any arithmetic.
     */
    private String payAmount;
    private String createTime;
    private String payWay;

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }
}

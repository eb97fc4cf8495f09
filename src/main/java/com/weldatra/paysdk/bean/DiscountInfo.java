/*
 * Carries three integer discount fields with plain getters and setters and no logic; a field that
 * is never set reads as 0.
 */
package com.weldatra.paysdk.bean;

public class DiscountInfo {
    private int isDiscount;
    private int fullMoney;
    private int sendMoney;

    public int getIsDiscount() {
        return isDiscount;
    }

    public void setIsDiscount(int isDiscount) {
        this.isDiscount = isDiscount;
    }

    public int getFullMoney() {
        return fullMoney;
    }

    public void setFullMoney(int fullMoney) {
        this.fullMoney = fullMoney;
    }

    public int getSendMoney() {
        return sendMoney;
    }

    public void setSendMoney(int sendMoney) {
        this.sendMoney = sendMoney;
    }
}

/*
 * Plain mutable bean the game fills and passes to MCApi.pay; nothing here checks the values, so
 * every field can be null or unset when it arrives.
 */
package com.weldatra.open;

/** What the game asks to pay for. */
public class OrderInfo {
    /**
     * No range check: zero or negative amounts are stored as given.
     */
    private int amount;
    private String extendInfo;
    private String productName;
    private String productDesc;
    private String roleName;
    private String serverName;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}

/*
 * Carries a registration result, with getters for the account, password, user id and type that a
 * caller reads back.
 */
package com.weldatra.paysdk.bean;

/** Register result; type 1 phone, 2 account. */
public class RegisterInfo {
    private String account;
    private String password;
    private String userId;
    /**
     * status and message have setters only, so they are filled in but never read through this
     * class.
     */
    private String status;
    private String message;
    /**
     * Defaults to 0, which is neither registration type, until setType runs.
     */
    private int type;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

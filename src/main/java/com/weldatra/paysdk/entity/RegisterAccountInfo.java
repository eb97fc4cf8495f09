/*
 * Two string fields filled by ThirdLoginParamProcess from the reply's account and password keys;
 * either one is an empty string when its key is missing.
 */
package com.weldatra.paysdk.entity;

/** A random account and password offered by the quick register. */
public class RegisterAccountInfo {
    private String account;
    private String password;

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
}

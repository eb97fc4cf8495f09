/*
 * Holds a user's account, nickname and balance as strings with plain getters and setters; the
 * balance stays text, so any arithmetic needs parsing first.
 */
package com.weldatra.paysdk.bean;

public class UserInfoResult {
    private String account;
    private String nickname;
    private String balance;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}

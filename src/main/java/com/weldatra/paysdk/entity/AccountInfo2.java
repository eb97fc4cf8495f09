/*
 * A remembered account entry whose account, password and grade stay null until set; getAccountName
 * is a second name for getAccount.
 */
package com.weldatra.paysdk.entity;

/** A remembered account in UserPrefs' account list (stored as JSON). */
public class AccountInfo2 {
    private String account;
    private String password;
    private String grade;

    public String getAccount() {
        return account;
    }

    public String getAccountName() {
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

    /**
     * The grade is stored as a string and is not interpreted here.
     */
    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}

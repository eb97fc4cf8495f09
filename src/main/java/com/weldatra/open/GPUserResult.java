/*
 * Mutable login result that MCApi.startlogin builds from a handler message: the code comes from
 * msg.what, and the token, account, register type and first-login flag only when the message
 * carries an AccountInfo, so after a failure they stay null.
 */
package com.weldatra.open;

/** Login result: code 1 success, -1 failure, -2 third-party login failure. */
public class GPUserResult {
    /**
     * Defaults to 0, none of the documented codes, until setmErrCode runs.
     */
    private int mErrCode;
    private String token;
    private String accountNo;
    private String registerType;
    /**
     * Kept as a String exactly as AccountInfo gives it.
     */
    private String isFirstLogin;

    public int getmErrCode() {
        return mErrCode;
    }

    public void setmErrCode(int errCode) {
        this.mErrCode = errCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getRegisterType() {
        return registerType;
    }

    public void setRegisterType(String registerType) {
        this.registerType = registerType;
    }

    public String getIsFirstLogin() {
        return isFirstLogin;
    }

    public void setIsFirstLogin(String isFirstLogin) {
        this.isFirstLogin = isFirstLogin;
    }
}

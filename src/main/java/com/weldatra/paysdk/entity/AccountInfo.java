/*
 * Holds the user's profile and login values, with every string preset to "" or "0", so readers see
 * null only if a setter stores one. Several getters read the same field: getAccount,
 * getAccountName, getUserName and getSessionId all return account; getUserId, getId and
 * getAccountId all return userId. avatar, level and serverId have getters but no setters here, so
 * they always keep their defaults.
 */
package com.weldatra.paysdk.entity;

/** The logged-in user (UserManager.dataStore) and account look-up results. */
public class AccountInfo {
    /**
     * Empty defaults mean a fresh instance gives "" rather than null to string concatenation or
     * TextUtils checks.
     */
    private String account = "";
    private String password = "";
    private String userId = "";
    private String token = "";
    private String nickname = "";
    private String phone = "";
    private String realName = "";
    private String idCard = "";
    /** Real-name status as the server reports it ("0" none). */
    private String vipLevel = "0";
    private String registerType = "";
    private String isFirstLogin = "";
    private String balance = "";
    private String avatar = "";
    private String level = "";
    /**
     * Preset to "0" rather than an empty string.
     */
    private String serverId = "0";
    /**
     * -1 until setStatus runs; it is read back through getStatusCode, not a getStatus method.
     */
    private int status = -1;

    public String getAccount() {
        return account;
    }

    public String getAccountName() {
        return account;
    }

    public String getUserName() {
        return account;
    }

    /**
     * Returns the account field, not a separate session value.
     */
    public String getSessionId() {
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

    public String getId() {
        return userId;
    }

    public String getAccountId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The names differ: setToken writes the field that getAccessToken reads.
     */
    public String getAccessToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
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

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLevel() {
        return level;
    }

    public String getServerId() {
        return serverId;
    }

    public int getStatusCode() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

/*
 * Holds a user's profile and login state as plain string fields with getters and setters: VIP
 * level, gold and diamond balances, a channel list, nickname, server, role, the last login type,
 * index, user name and password, and an auto-login flag. Nothing is validated or derived; each
 * setter stores its argument as given, including null.
 */
package com.weldatra.paysdk.core;

import android.annotation.SuppressLint;

import com.weldatra.paysdk.entity.AccountInfo2;

import java.util.List;

/**
 * Suppresses lint's newer-API warnings for the whole class.
 */
@SuppressLint("NewApi")
public class UserInfo {
    /**
     * The three counters start at "0", so a fresh object reads as zero before any data is set.
     */
    private String vipLevel = "0";
    private String gold = "0";
    private String diamond = "0";
    /**
     * No default, so getChannels returns null until setChannels is called.
     */
    private List<AccountInfo2> channels;
    /**
     * These start as empty strings, so their getters return "" rather than null on a fresh object.
     */
    private String nickname = "";
    private String serverId = "";
    private String roleName = "";
    private String lastLoginType = "";
    private String autoLogin = "";
    private String lastLoginIndex = "";
    private String latestUserName = "";
    private String latestPwd = "";
    /**
     * Unlike the other login fields it has no default and reads null until set.
     */
    private String lastPhoneLoginType;

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setChannels(List<AccountInfo2> channels) {
        this.channels = channels;
    }

    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public String getDiamond() {
        return diamond;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }

    public List<AccountInfo2> getChannels() {
        return channels;
    }


    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getLastLoginType() {
        return lastLoginType;
    }

    public void setLastLoginType(String lastLoginType) {
        this.lastLoginType = lastLoginType;
    }

    public String getAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(String autoLogin) {
        this.autoLogin = autoLogin;
    }

    public String getLastLoginIndex() {
        return lastLoginIndex;
    }

    public void setLastLoginIndex(String lastLoginIndex) {
        this.lastLoginIndex = lastLoginIndex;
    }

    public String getLatestUserName() {
        return latestUserName;
    }

    public void setLatestUserName(String latestUserName) {
        this.latestUserName = latestUserName;
    }

    public String getLatestPwd() {
        return latestPwd;
    }

    public void setLatestPwd(String latestPwd) {
        this.latestPwd = latestPwd;
    }

    public String getLastPhoneLoginType() {
        return lastPhoneLoginType;
    }

    public void setLastPhoneLoginType(String lastPhoneLoginType) {
        this.lastPhoneLoginType = lastPhoneLoginType;
    }
}

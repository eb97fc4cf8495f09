/*
 * Holds the logged-in account as one AccountInfo, reached through the getInstance singleton.
 * Setters write into it, and getters read it with fallback defaults for when it is null. Logging
 * out calls the API's offline announce and then swaps in a fresh AccountInfo rather than clearing
 * fields. An empty access token is what the SDK treats as "not logged in".
 */
package com.weldatra.paysdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.entity.AccountInfo;

public class UserManager {
    public AccountInfo dataStore = null;
    private boolean paused;
    private static UserManager instance;

    public UserManager() {
        this.dataStore = new AccountInfo();
        this.paused = false;
    }

    public static UserManager getInstance() {
        if(instance == null) {
            instance = new UserManager();
        }

        return instance;
    }

    public void setStatus(int statusCode) {
        if(dataStore != null) {
            dataStore.setStatus(statusCode);
        }

    }

    public void logout(Context context) {
        // The login check reads the singleton's token, not necessarily this instance's.
        if(TextUtils.isEmpty(getInstance().getAccessToken())) {
            com.weldatra.paysdk.utils.ToastUtil.show(context, "用户未登录");
        } else {
            clearUserData(context);
            com.weldatra.paysdk.utils.ToastUtil.show(context, "已退出登录");
        }
    }

    public void setAccount(String account) {
        // A null or empty account is ignored and the previous value kept. setNickname, by
        // contrast, accepts an empty string.
        if(dataStore != null && !TextUtils.isEmpty(account)) {
            dataStore.setAccount(account);
        }

    }

    public void setPaused(boolean pause) {
        this.paused = pause;
    }

    public String getSessionId() {
        return dataStore == null?"":dataStore.getSessionId();
    }

    public void clearUserData(Context context) {
        // The offline announce happens first, and only then is the data store replaced with a new,
        // empty AccountInfo.
        MCApiFactory.getMCApi().offLineAnnounce(context);
        this.dataStore = new AccountInfo();
    }

    public void setNickname(String nickname) {
        if(nickname != null && dataStore != null) {
            dataStore.setNickname(nickname);
        }
    }

    public String getUserName() {
        return dataStore == null?"":dataStore.getUserName();
    }

    public void setToken(String accessToken) {
        if(dataStore != null) {
            dataStore.setToken(accessToken);
        }

    }

    public String getAccountId() {
        return dataStore == null?"":dataStore.getAccountId();
    }

    public String getRealName() {
        return dataStore == null?"":dataStore.getRealName();
    }

    public String getPhone() {
        return dataStore == null?"":dataStore.getPhone();
    }

    public String getAvatar() {
        return dataStore == null?"":dataStore.getAvatar();
    }

    public String getLevel() {
        // Whatever getLevel returns is turned into text by concatenation.
        return dataStore == null?"":"" + dataStore.getLevel();
    }

    public int getStatusCode() {
        // -1 stands for no account data here, while the string getters fall back to "".
        return dataStore == null?-1:dataStore.getStatusCode();
    }

    public String getServerId() {
        // Unlike the other getters, the server id falls back to "0" rather than "".
        return dataStore == null?"0":dataStore.getServerId();
    }

    public String getAccessToken() {
        return dataStore == null?"":dataStore.getAccessToken();
    }
}

/*
 * Keeps one process-wide record of game and promotion ids, created lazily on the first getInstance
 * call and then shared by every caller.
 */
package com.weldatra.paysdk.core;

import android.text.TextUtils;

/** The game and channel that MCApi.setParams names. */
public class GameInfo {
    private static GameInfo instance;
    /**
     * Unset fields stay null; the setters store values as given, without checks.
     */
    private String promoteId;
    private String promoteAccount;
    private String gameId;
    private String gameName;
    private String gameAppId;

    public static GameInfo getInstance() {
        if (instance == null) {
            instance = new GameInfo();
        }
        return instance;
    }

    /** True once a game id and game app id are set. */
    public boolean hasChannelInfo() {
        // TextUtils.isEmpty treats null and "" alike, so a gameId or gameAppId that is unset or
        // empty gives false; promoteId and gameName play no part.
        return !TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(gameAppId);
    }

    public String getPromoteId() {
        return promoteId;
    }

    public void setPromoteId(String promoteId) {
        this.promoteId = promoteId;
    }

    public String getPromoteAccount() {
        return promoteAccount;
    }

    public void setPromoteAccount(String promoteAccount) {
        this.promoteAccount = promoteAccount;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameAppId() {
        return gameAppId;
    }

    public void setGameAppId(String gameAppId) {
        this.gameAppId = gameAppId;
    }
}

/*
 * Collects a game role's server, name, level and user id and reports them to the server once a
 * logged-in account is present. upload() builds an UploadRoleRequest and posts it with the
 * handler, whose messages 102 and 103 become "1" or "0" for the stored callback. The handler is
 * created along with the object, so it is bound to the Looper of the thread that constructs the
 * RoleUploader.
 */
package com.weldatra.paysdk.core;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.weldatra.open.UploadRoleCallBack;
import com.weldatra.paysdk.http.process.UploadRoleRequest;
import com.weldatra.paysdk.utils.LogUtil;

public class RoleUploader {
    UploadRoleCallBack callback;
    String roleId;
    String userId;
    String serverName;
    String roleName;
    String roleLevel;

    public RoleUploader(String roleId, String userId, String serverName, String roleName, String roleLevel, UploadRoleCallBack callback) {
        // A null serverName or roleLevel is only logged; the object is still built with the null
        // values.
        if (serverName == null || roleLevel == null) {
            LogUtil.error("UploadRole", "fun#uploadRole userId、roleLevel、serverName must be not null\nserverName\t" + serverName + "\nroleName\t" + roleName + "\nroleLevel\t" + roleLevel);
        }
        this.roleId = roleId;
        this.userId = userId;
        this.serverName = serverName;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.callback = callback;
    }

    public void upload() {
        // An account in UserManager's dataStore serves as the login check; without one nothing is
        // sent and the callback is never called.
        if (UserManager.getInstance().dataStore != null && !TextUtils.isEmpty(UserManager.getInstance().dataStore.getAccount())) {
            UploadRoleRequest request = new UploadRoleRequest();
            request.setServerName(serverName);
            request.setRoleName(roleName);
            request.setRoleLevel(roleLevel);
            request.setUserId(userId);
            request.post(handler);
        } else {
            LogUtil.info("UploadRole", "请登录");
        }
    }


    private Handler handler = new Handler() {//接受子线程消息
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 102 reports "1" and 103 reports "0"; any other code is ignored and no callback
                // fires.
                case 102:
                    if (getCallback() != null) {
                        getCallback().onUploadComplete("1");
                    }
                    break;
                case 103:
                    if (getCallback() != null) {
                        getCallback().onUploadComplete("0");
                    }
                    break;

            }
        }
    };

    public UploadRoleCallBack getCallback() {
        if (callback != null) {

            return callback;
        }
        return null;
    }
}

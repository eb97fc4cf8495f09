/*
 * Submits a role name change for the logged-in account and reports the result through a string
 * callback. execute posts only when UserManager's dataStore holds a non-empty account. It builds a
 * ChangePlayerNameProcess with the name and type 1, then posts it with this object's handler. The
 * handler turns message 85 into callback "0" and 86 into "1", and ignores any other code.
 */
package com.weldatra.paysdk.core;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.weldatra.open.ChangeRoleNameCallback;
import com.weldatra.paysdk.process.ChangePlayerNameProcess;
import com.weldatra.paysdk.utils.LogUtil;

/**
 * 角色名称操作的主类
 */

public class ChangeRoleNameAction {
  /**
   * The no-argument Handler binds to the constructing thread's looper, so create this action on a
   * thread that has one.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 85:
          if (getCallback() != null) {
            getCallback().callback("0");
          }
          break;
        case 86:
          if (getCallback() != null) {
            getCallback().callback("1");
          }
          break;
      }
    }
  };
  String type;
  String roleName;
  ChangeRoleNameCallback callback;

  public ChangeRoleNameAction(String type, String roleName, ChangeRoleNameCallback callback) {
    // A null type is only logged. Type appears only in log text, and the process type is always 1.
    if (type != null) this.type = type;
    else LogUtil.warn("ChangeRoleName", "#type is null");
    this.roleName = roleName;
    this.callback = callback;

  }

  public void execute() {
    if (UserManager.getInstance().dataStore != null && !TextUtils.isEmpty(UserManager.getInstance().dataStore.getAccount())) {
      LogUtil.warn("ChangeRoleName", "#type" + type);
      ChangePlayerNameProcess changeRoleNameProcess = new ChangePlayerNameProcess();
      changeRoleNameProcess.setRoleName(roleName);
      changeRoleNameProcess.setType(1);
      changeRoleNameProcess.post(handler);
    }else {
      LogUtil.warn("ChangeRoleName", "请登录");
    }
  }

  /**
   * Returns the supplied callback or null, so handleMessage checks for null before calling it.
   */
  public ChangeRoleNameCallback getCallback() {
    if (callback != null) {
      return callback;
    } else {
      return null;
    }
  }
}

/*
 * Submits a role level change for the logged-in account and reports the result through a string
 * callback. execute posts only when UserManager's dataStore holds a non-empty account. It builds a
 * ChangePlayerLevelProcess with the level and type 2, then posts it with this object's handler.
 * The handler turns message 85 into callback "0" and 86 into "1", and ignores any other code.
 */
package com.weldatra.paysdk.core;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.weldatra.open.ChangePlayerLevelCallback;
import com.weldatra.paysdk.process.ChangePlayerLevelProcess;
import com.weldatra.paysdk.utils.LogUtil;

/**
 * 角色等级操作的主类
 */

public class ChangePlayerLevelAction {
  /**
   * A Handler built without a Looper binds to the constructing thread's looper, so the action must
   * be created on a thread that has one.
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
  String level;
  ChangePlayerLevelCallback callback;

  public ChangePlayerLevelAction(String type, String level, ChangePlayerLevelCallback callback) {
    // A null type is only logged. Type appears only in log text, and the process type is always 2.
    if (type != null) this.type = type;
    else LogUtil.warn("ChangePlayerLevel", "#type is null");
    this.level = level;
    this.callback = callback;

  }

  public void execute() {
    if (UserManager.getInstance().dataStore != null && !TextUtils.isEmpty(UserManager.getInstance().dataStore.getAccount())) {
      LogUtil.warn("ChangePlayerLevel", "#type" + type);
      ChangePlayerLevelProcess changePlayerLevelProcess = new ChangePlayerLevelProcess();
      changePlayerLevelProcess.setRoleLevel(level);
      changePlayerLevelProcess.setType(2);
      //提交角色等级
      changePlayerLevelProcess.post(handler);
    }else {
      LogUtil.warn("ChangePlayerLevel", "请登录");
    }
  }

  /**
   * Returns the field as given, null when no callback was supplied, which is why handleMessage
   * checks it.
   */
  public ChangePlayerLevelCallback getCallback() {
    if (callback != null) {
      return callback;
    } else {
      return null;
    }
  }
}

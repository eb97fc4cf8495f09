package com.weldatra.open;

/**身份证认证信息
 */

public interface IDCardCallBack {
  /**
   * Receives the real-name check result: code "1" success, "0" failure, and a message.
   */
  void onComplete(final String code, final String msg);
}

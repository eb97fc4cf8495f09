package com.weldatra.open;

/**身份证认证信息
 */

public interface IDCardCallBack {
  /**
   * Receives the name and the ID card number as two separate strings.
   */
  void onComplete(final String name, final String idCardNumber);
}

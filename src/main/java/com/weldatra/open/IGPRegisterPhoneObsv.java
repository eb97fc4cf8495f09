/*
 * Listener that receives one registration-or-binding result object.
 */
package com.weldatra.open;

/**注册绑定结果监听
 */
public interface IGPRegisterPhoneObsv {
  void onRegisterOrBind(GPRegisterPhoneorUserResult registerPhoneorUserResult);
}

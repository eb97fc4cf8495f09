/*
 * Receives a login outcome: user info, account, and success and account-choice flags.
 */
package com.weldatra.paysdk.callback;

public interface LoginCallback {
	public void onLoginResult(String userInfo, String account,boolean loginSuccess,boolean needChooseAccount);
}

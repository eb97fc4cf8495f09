// Stand-in for the Jubao pay SDK's OnPayResultListener: (code, message, order number).
package com.fanwei.jubaosdk.common.core;

public interface OnPayResultListener {
	void onSuccess(Integer code, String message, String orderNum);

	void onFailed(Integer code, String message, String orderNum);
}

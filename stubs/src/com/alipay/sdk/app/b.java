// Stand-in for the Alipay SDK's pay-result callback of PayTask.payInterceptorWithUrl.
package com.alipay.sdk.app;

public interface b {
	void a(com.alipay.sdk.j.a result);
}

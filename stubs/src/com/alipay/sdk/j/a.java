// Stand-in for the Alipay SDK's pay result: a() the return URL, b() the result code.
package com.alipay.sdk.j;

public class a {
	private final String resultCode;
	private final String returnUrl;

	public a(String resultCode, String returnUrl) {
		this.resultCode = resultCode;
		this.returnUrl = returnUrl;
	}

	public String a() {
		return returnUrl;
	}

	public String b() {
		return resultCode;
	}
}

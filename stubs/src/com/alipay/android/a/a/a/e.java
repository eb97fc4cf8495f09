// Stand-in for Alipay's RPC config: a(partner key).
package com.alipay.android.a.a.a;

public class e {
	String partnerKey;

	public void a(String partnerKey) {
		this.partnerKey = partnerKey;
	}
}

// Stand-in for Alipay's launch-report RPC response: a = success, b = the data answered.
package com.alipay.f.a.a.b.a.a;

public class b {
	public boolean a;
	public String b;
}

// Stand-in for Alipay's launch-report RPC request: a = the report data.
package com.alipay.f.a.a.b.a.a;

public class a {
	public String a;
}

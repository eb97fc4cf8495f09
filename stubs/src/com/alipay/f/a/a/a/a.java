// Stand-in for Alipay's device-report RPC service: a() answers JSON text with "success".
package com.alipay.f.a.a.a;

public interface a {
	String a();
}

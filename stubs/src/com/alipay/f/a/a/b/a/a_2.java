// Stand-in for Alipay's launch-report RPC service: a(request) answers a response.
package com.alipay.f.a.a.b.a;

public interface a_2 {
	com.alipay.f.a.a.b.a.a.b a(com.alipay.f.a.a.b.a.a.a request);
}

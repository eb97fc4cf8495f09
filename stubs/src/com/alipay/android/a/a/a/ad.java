// Stand-in for Alipay's RPC factory: a(service interface, config) gives the service.
package com.alipay.android.a.a.a;

public interface ad {
	<T> T a(Class<T> service, e config);
}

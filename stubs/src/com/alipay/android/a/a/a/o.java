// Stand-in for Alipay's RPC factory implementation: no server here; the services answer plainly from what they get.
package com.alipay.android.a.a.a;

import android.content.Context;

import com.alipay.f.a.a.b.a.a.b;

public class o implements ad {
	public o(Context context) {
	}

	/** The report service accepts every report; the launch service echoes the request's data with success. */
	@Override
	public <T> T a(Class<T> service, e config) {
		if (service == com.alipay.f.a.a.a.a.class) {
			return service.cast((com.alipay.f.a.a.a.a) () -> "{\"success\":true}");
		}
		if (service == com.alipay.f.a.a.b.a.a_2.class) {
			return service.cast((com.alipay.f.a.a.b.a.a_2) request -> {
				b response = new b();
				response.a = true;
				response.b = request.a;
				return response;
			});
		}
		return null;
	}
}

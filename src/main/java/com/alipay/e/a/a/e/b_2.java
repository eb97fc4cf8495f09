/*
 * Keeps one process-wide instance, built from the Context and partnerKey given on the first call.
 * a(request) starts a thread running c(this, request) and polls the static volatile field e every
 * 50 ms for up to 300000 ms. It returns whatever e then holds, which is null if nothing was
 * published in time. a(String) returns the "success" flag of the JSON string produced by b.a().
 */
package com.alipay.e.a.a.e;

import android.content.Context;

import com.alipay.android.a.a.a.ad;
import com.alipay.android.a.a.a.e;
import com.alipay.android.a.a.a.o;
import com.alipay.f.a.a.a.a;
import com.alipay.f.a.a.b.a.a.b;

import org.json.JSONException;
import org.json.JSONObject;

public final class b_2 implements a_2{
	private static b_2 d = null;
	private ad a = null;
	private a b = null;
	
	com.alipay.f.a.a.b.a.a_2 c = null;  
	
    static volatile b e;
    
	private b_2(Context context, String partnerKey) {
		super();
		
		e conf = new e();
		conf.a(partnerKey);
		
		a = new o(context);
		b = a.a(a.class, conf);
		c = a.a(com.alipay.f.a.a.b.a.a_2.class,conf);
	}
	
	/**
	 * Because of the synchronized null check, later calls ignore their arguments and return the
	 * instance from the first call.
	 */
	public static synchronized b_2 a(Context context, String partnerKey) {
		if (d == null) {
			d = new b_2(context, partnerKey);
		}
		return d;
	}

	@Override
	public final b a(com.alipay.f.a.a.b.a.a.a aliLaunchRequest) throws InterruptedException {
		// The loop keeps running while timeout >= 0, so it can sleep 6001 times (300000 / 50 + 1),
		// about 300 seconds.
		int timeout = 300000;
		
		if (c != null) {
			// e is cleared before the thread starts so a result left by an earlier call is not
			// returned. Because e is static, overlapping calls share and overwrite it.
			e = null;  
		      
		    new Thread(new c(this, aliLaunchRequest)).start();
		      
		    // wait for the worker thread to publish its result
		    while (e == null && timeout >= 0) {
		    	Thread.sleep(50);
		    	timeout -= 50;
		    }
		}
		
		return e;
	}
	
	@Override
	public final boolean a(String strResult) throws JSONException {
		if (com.alipay.e.a.a.a.a_2.a(strResult)) return false;
		
		if (b == null) return false;
		
		String ret = null;
		try {
			com.alipay.e.a.a.a.a_2.f(strResult);
			ret = b.a();
		} catch (Throwable t) {
		}
		
		if (com.alipay.e.a.a.a.a_2.a(ret)) return false;
		
		JSONObject resultJson = new JSONObject(ret);
        // If "success" is missing, get throws JSONException; if it holds a non-boolean value, the
        // cast throws ClassCastException.
        return (Boolean) resultJson.get("success");
	}
	
}

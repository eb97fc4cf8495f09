/*
 * Runnable that calls through the b_2 it was given and stores the answer in the static b_2.e, so
 * another thread can read it once this run has finished.
 */
package com.alipay.e.a.a.e;

import com.alipay.f.a.a.b.a.a.a;

/** Makes b_2's RPC call off the caller's thread and publishes the answer in b_2.e. */
final class c implements Runnable {
	private final b_2 service;
	private final a request;

	c(b_2 service, a request) {
		this.service = service;
		this.request = request;
	}

	@Override
	public void run() {
		// The answer goes into a field shared by all instances rather than into this object, so
		// the last run to finish decides what readers see.
		b_2.e = service.c.a(request);
	}
}

/*
 * Two overloads share the name a: one blocking call that may be interrupted while it waits, and
 * one that reads a result string as JSON and answers true or false.
 */
package com.alipay.e.a.a.e;

import com.alipay.f.a.a.b.a.a.a;
import com.alipay.f.a.a.b.a.a.b;

import org.json.JSONException;

/** The device report: a launch report through the RPC, and the success flag of a report answer. */
public interface a_2 {
	b a(a request) throws InterruptedException;

	boolean a(String strResult) throws JSONException;
}

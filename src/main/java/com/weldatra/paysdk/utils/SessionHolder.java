/*
 * A single static store, so cookies set by one reply are sent with any later request that attaches
 * it.
 */
package com.weldatra.paysdk.utils;

import org.apache.http.impl.client.BasicCookieStore;

/** The cookie store the platform requests share. */
public class SessionHolder {
    public static BasicCookieStore cookieStore = new BasicCookieStore();
}

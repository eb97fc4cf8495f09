/*
 * Receives the pay result string; ApiCallback.mJBYPayCallback passes the pay screen's code through
 * unchanged.
 */
package com.weldatra.open;

/** Pay result: "0" paid, "-1" or "-100" cancelled or failed. */
public interface PayCallback {
    void callback(String result);
}

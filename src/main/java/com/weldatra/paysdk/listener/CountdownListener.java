/*
 * The count is passed as a String, not as a number.
 */
package com.weldatra.paysdk.listener;

/** Receives the seconds left of a code countdown, "0" last. */
public interface CountdownListener {
    void updateCountdown(String num);
}

/*
 * Static flags shared across the process with no locking; each starts false and is set directly by
 * other classes.
 */
package com.weldatra.paysdk.core;

/** Shared flags: a pay is running, the coin balance arrived, a user is logged in and online. */
public class PayStatus {
    public static boolean isPaying = false;
    public static boolean ptbResultFlag = false;
    public static boolean loggedIn = false;
    public static boolean online = false;
}

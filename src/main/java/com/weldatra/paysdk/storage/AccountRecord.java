/*
 * A plain holder filled by AccountDbHelper's query, with the password as stored.
 */
package com.weldatra.paysdk.storage;

/** One row of the login history (DatabaseHelper's user table). */
public class AccountRecord {
    public String account;
    public String password;
}

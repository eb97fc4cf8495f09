/*
 * Receives the result string after a role upload attempt.
 */
package com.weldatra.open;

/** "1" uploaded, "0" failed. */
public interface UploadRoleCallBack {
    void onUploadComplete(String result);
}

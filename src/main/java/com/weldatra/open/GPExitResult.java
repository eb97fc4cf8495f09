/*
 * Holder for one exit code, set once by the constructor and read through the public field.
 */
package com.weldatra.open;

/** -2 exit confirmed, -1 exit cancelled, -4 personal centre closed, -5 logged out. */
public class GPExitResult {
    public int mResultCode;

    public GPExitResult(int resultCode) {
        this.mResultCode = resultCode;
    }
}

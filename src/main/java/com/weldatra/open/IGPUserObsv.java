/*
 * Observer that MCApi.startlogin's main-looper handler calls once per login message it receives.
 */
package com.weldatra.open;

/** Receives the login result. */
public interface IGPUserObsv {
    void onFinish(GPUserResult result);
}

/*
 * Callback handed a result string when a player level change finishes.
 */
package com.weldatra.open;

public interface ChangePlayerLevelCallback {
    void callback(String result);
}

/*
 * Callback handed a result string when a role name change finishes.
 */
package com.weldatra.open;

public interface ChangeRoleNameCallback {
    void callback(String result);
}

/*
 * Holds one phone number; toString prints it in braces, for example PhoneCodeResult{phone=null}
 * when it is unset.
 */
package com.weldatra.paysdk.core;

/** An SMS code was sent to this phone. */
public class PhoneCodeResult {
    private String phone;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String toString() {
        return "PhoneCodeResult{phone=" + phone + "}";
    }
}

/*
 * Holds the coin balance that PtbMoneyQuery parses as a double and narrows to float.
 */
package com.weldatra.paysdk.entity;

/** Platform-coin balance. */
public class PtbResult {
    private float ptbNum;

    public float getPtbNum() {
        return ptbNum;
    }

    public void setPtbNum(float ptbNum) {
        this.ptbNum = ptbNum;
    }
}

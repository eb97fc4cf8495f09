package com.weldatra.paysdk.callback;

/** Handed along with a code request; the dialogs pass an empty one. */
public interface ResetCallback {
}

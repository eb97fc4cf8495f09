/*
 * Declares the name of the app's push-receive permission as a string constant.
 */
package com.quavanor.zyjyg.muyou;

public final class Manifest { 

  public static final class permission {
    public static final java.lang.String MIPUSH_RECEIVE="com.quavanor.zyjyg.muyou.permission.MIPUSH_RECEIVE";
  }
}

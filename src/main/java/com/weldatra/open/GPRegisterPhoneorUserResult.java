/*
 * Plain holder for a registration or binding outcome: an int register type and a user id, each
 * read and written through accessors.
 */
package com.weldatra.open;

/**
 * 注册和绑定结果：注册类型和用户ID
 */

public class GPRegisterPhoneorUserResult {

  private int registerType;

  private String userid;

  public int getRegisterType() {
    return registerType;
  }

  public void setRegisterType(int type) {
    this.registerType = type;
  }

  public String getUserid() {
    return userid;
  }

  public void setUserid(String userid) {
    this.userid = userid;
  }

}

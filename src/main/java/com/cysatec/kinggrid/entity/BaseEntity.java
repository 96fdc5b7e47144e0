/*
 * Common result fields shared by server replies; Gson maps them by field name because none is
 * annotated, and toString prints all three on one line.
 */
package com.cysatec.kinggrid.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable{

  public int result_code;
  public String result_msg;
  public String result_time;

  @Override
  public String toString() {
    return "BaseEntity{" +
        "result_code='" + result_code + '\'' +
        ", result_msg='" + result_msg + '\'' +
        ", result_time='" + result_time + '\'' +
        '}';
  }
}

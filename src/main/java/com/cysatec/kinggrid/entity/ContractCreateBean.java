/*
 * Reply to sending a contract, adding the current signing number and signing link to the common
 * BaseEntity result fields.
 */
package com.cysatec.kinggrid.entity;

import com.google.gson.annotations.SerializedName;

public class ContractCreateBean extends BaseEntity{

  /**
   * current_sign : 当前签署编号
   * current_sign_url : 发送合同签署链接
   */

  @SerializedName("current_sign")
  public int currentSign;
  @SerializedName("current_sign_url")
  public String currentSignUrl;
}

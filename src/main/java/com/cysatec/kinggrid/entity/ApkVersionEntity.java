/*
 * Server reply carrying app update details; Gson fills the nested ApkInfo fields by their own
 * names, such as is_force and version_code.
 */
package com.cysatec.kinggrid.entity;

import com.google.gson.annotations.SerializedName;

public class ApkVersionEntity extends BaseEntity {

  @SerializedName("apk_info")
  public ApkInfo apk_info;

  public class ApkInfo{
    public String apk_path;
    public boolean is_force;
    public String update_info;
    public int version_code;
    public String version_name;
  }
}

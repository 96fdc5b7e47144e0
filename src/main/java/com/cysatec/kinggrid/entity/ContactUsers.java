/*
 * Server reply holding the contact list that Gson reads from the linkmans_info key.
 */
package com.cysatec.kinggrid.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContactUsers extends BaseEntity{

  @SerializedName("linkmans_info")
  public List<ContactUserBean> contactList;
}

/*
 * A Gson reply model giving the current sign URL, contract id, user id and an int current_sign
 * value, which reads 0 when absent.
 */
package com.cysatec.kinggrid.entity;

import com.google.gson.annotations.SerializedName;

public class QuickStartEntity extends BaseEntity {
    @SerializedName("current_sign_url")
    public String currentSignUrl;
    @SerializedName("contract_id")
    public String ContractId;
    @SerializedName("current_sign")
    public int currentSign;
    @SerializedName("user_id")
    public String UserId;



}

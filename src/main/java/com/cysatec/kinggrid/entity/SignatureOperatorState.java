/*
 * A reply model carrying the single seal id read from the seal_id key.
 */
package com.cysatec.kinggrid.entity;

import com.google.gson.annotations.SerializedName;

public class SignatureOperatorState extends BaseEntity {
    @SerializedName("seal_id")

    public String sealId;
}

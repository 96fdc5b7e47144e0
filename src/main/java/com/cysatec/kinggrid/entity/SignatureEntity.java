/*
 * A reply model whose seals_info array becomes a list of SignatureBean. The list is null when the
 * key is absent.
 */
package com.cysatec.kinggrid.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SignatureEntity extends BaseEntity {
    @SerializedName(value = "seals_info")

    public List<SignatureBean> signatureBeanList;


}

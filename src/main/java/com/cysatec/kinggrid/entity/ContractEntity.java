package com.cysatec.kinggrid.entity;

import com.google.gson.annotations.SerializedName;

/**
 * des : contract detail network result
 */
public class ContractEntity extends BaseEntity {

    /**
     * Null when the response has no contract_info key.
     */
    @SerializedName("contract_info")
    public ContractBean contractBean;
}

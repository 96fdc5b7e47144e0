/*
 * List reply that adds two counts and the list of contract items to the common BaseEntity fields;
 * Gson reads each of them from the key named in its annotation.
 */
package com.cysatec.kinggrid.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * des : contract list network result
 */
public class ContractListEntity extends BaseEntity{

    /**
     * needSelfSign_count : 待签合同条数
     * needOtherSign_count : 签署中合同条数
     */

    @SerializedName("needSelfSign_count")
    public int needSelfSignCount;
    @SerializedName("needOtherSign_count")
    public int needOtherSignCount;
    @SerializedName("contract_list")
    public List<ContractListBean> contractListBeans;

}

/*
 * Basic info of a contract being created: its ID, subject and a signing order number, which Gson
 * reads from contract_id, contract_subject and contract_sign_order. It is Parcelable so it can
 * travel inside ContractCreateEntity. The Parcel constructor and writeToParcel handle the two
 * strings and the int in the same order.
 */
package com.cysatec.kinggrid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * des : create contract info bean
 */
public class ContractCreateInfo implements Parcelable{

    @SerializedName("contract_id")
    private String contractId;
    @SerializedName("contract_subject")
    private String contractName;
    /**
     * An int, so if the contract_sign_order key is missing, the value stays at 0 after Gson
     * parsing.
     */
    @SerializedName("contract_sign_order")
    private int contractSignOrder;

    public ContractCreateInfo() {
    }

    protected ContractCreateInfo(Parcel in) {
        contractId = in.readString();
        contractName = in.readString();
        // Read with readInt to match writeInt; mixing up int and string reads would shift every
        // later value.
        contractSignOrder = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contractId);
        dest.writeString(contractName);
        dest.writeInt(contractSignOrder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContractCreateInfo> CREATOR = new Creator<ContractCreateInfo>() {
        @Override
        public ContractCreateInfo createFromParcel(Parcel in) {
            return new ContractCreateInfo(in);
        }

        @Override
        public ContractCreateInfo[] newArray(int size) {
            return new ContractCreateInfo[size];
        }
    };

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public String getContractId() {
        return contractId;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractSignOrder(int contractSignOrder) {
        this.contractSignOrder = contractSignOrder;
    }

    public int getContractSignOrder() {
        return contractSignOrder;
    }
}

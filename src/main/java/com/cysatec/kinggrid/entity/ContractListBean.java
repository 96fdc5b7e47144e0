/*
 * One item of the contract list: ID, subject, send time, state code and name, signing link, and a
 * list of receiving signers. Gson reads it, and it is passed between Android components as a
 * Parcelable. Here state is a String, while ContractBean holds the same state key as an int.
 * ContractListEntity holds a list of these items.
 */
package com.cysatec.kinggrid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * des : contract list item parcelable implement
 */
public class ContractListBean implements Parcelable{

    /**
     * contract_sign_url : 合同签署链接
     */
    @SerializedName("contract_id")
    private String contractId;

    @SerializedName("contract_subject")
    private String contractTheme;

    /**
     * A long taken exactly as the server sends it; nothing in this class converts or formats it.
     */
    @SerializedName("send_time")
    private long sendTime;

    @SerializedName("state")
    private String state;

    /**
     * Read and written through ContractReceiverSignerBean.CREATOR, so that type must be
     * Parcelable.
     */
    @SerializedName("receive_signers")
    private List<ContractReceiverSignerBean> contractRecrivers;

    @SerializedName("state_name")
    private String stateName;
    @SerializedName("contract_sign_url")
    private String contractSignUrl;

    public ContractListBean() {
    }

    /**
     * The Parcel order is subject, time, ID, state, state name, sign link, then receivers, which
     * differs from the field declaration order. Only the match with writeToParcel matters, so a
     * new field must go in at the same place in both.
     */
    protected ContractListBean(Parcel in) {
        contractTheme = in.readString();
        // The long sits between two strings; reading it as any other type would shift the ID and
        // every later value.
        sendTime = in.readLong();
        contractId = in.readString();
        state = in.readString();
        stateName = in.readString();
        contractSignUrl = in.readString();
        contractRecrivers = in.createTypedArrayList(ContractReceiverSignerBean.CREATOR);
    }



    public String getContractTheme() {
        return contractTheme;
    }

    public void setContractTheme(String contractTheme) {
        this.contractTheme = contractTheme;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public List<ContractReceiverSignerBean> getContractRecrivers() {
        return contractRecrivers;
    }

    public void setContractRecrivers(List<ContractReceiverSignerBean> contractRecrivers) {
        this.contractRecrivers = contractRecrivers;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getContractSignUrl() {
        return contractSignUrl;
    }

    public void setContractSignUrl(String contractSignUrl) {
        this.contractSignUrl = contractSignUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contractTheme);
        dest.writeLong(sendTime);
        dest.writeString(contractId);
        dest.writeString(state);
        dest.writeString(stateName);
        dest.writeString(contractSignUrl);
        // Written last, after all scalar values, and read last in the constructor.
        dest.writeTypedList(contractRecrivers);
    }

    public static final Creator<ContractListBean> CREATOR = new Creator<ContractListBean>() {
        @Override
        public ContractListBean createFromParcel(Parcel in) {
            return new ContractListBean(in);
        }

        @Override
        public ContractListBean[] newArray(int size) {
            return new ContractListBean[size];
        }
    };
}

/*
 * Sender of a contract in a contract detail, holding the sender's name, ID, phone and a message,
 * which Gson reads from the send_user_* keys and contract_message. ContractBean writes it into a
 * Parcel with writeParcelable and reads it back with readParcelable, which calls this CREATOR. The
 * four strings must therefore be read here in the order they are written.
 */
package com.cysatec.kinggrid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * des : contract sender bean
 */
public class ContractDetailSenderBean implements Parcelable {

    @SerializedName("send_user_name")
    private String sendUserName;
    @SerializedName("send_user_id")
    private String sendUserId;
    @SerializedName("contract_message")
    private String contractMessage;
    @SerializedName("send_user_phone")
    private String sendUserphone;

    public ContractDetailSenderBean() {
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getContractMessage() {
        return contractMessage;
    }

    public void setContractMessage(String contractMessage) {
        this.contractMessage = contractMessage;
    }

    public String getSendUserphone() {
        return sendUserphone;
    }

    public void setSendUserphone(String sendUserphone) {
        this.sendUserphone = sendUserphone;
    }

    /**
     * All four values are strings, so a change in order would not fail; it would quietly swap
     * values such as the message and the phone.
     */
    protected ContractDetailSenderBean(Parcel in) {
        sendUserName = in.readString();
        sendUserId = in.readString();
        contractMessage = in.readString();
        sendUserphone = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sendUserName);
        dest.writeString(sendUserId);
        dest.writeString(contractMessage);
        dest.writeString(sendUserphone);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * ContractBean's Parcel constructor reaches this CREATOR through the class loader it passes to
     * readParcelable.
     */
    public static final Creator<ContractDetailSenderBean> CREATOR = new Creator<ContractDetailSenderBean>() {
        @Override
        public ContractDetailSenderBean createFromParcel(Parcel in) {
            return new ContractDetailSenderBean(in);
        }

        @Override
        public ContractDetailSenderBean[] newArray(int size) {
            return new ContractDetailSenderBean[size];
        }
    };
}

/*
 * Holds one signer's name and id, filled by Gson from the keys signer_name and signer_id, and
 * passed between Android components as a Parcelable. The parcel constructor reads the two strings
 * in the same order that writeToParcel writes them, so a new field must go in at the same position
 * in both.
 */
package com.cysatec.kinggrid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ContractReceiverSignerBean implements Parcelable {
    public ContractReceiverSignerBean() {
    }
    @SerializedName(value = "signer_name")
    private String signerName;

    public String getSignerName() {
        return signerName;
    }

    public void setSignerName(String signerName) {
        this.signerName = signerName;
    }

    public String getSignerId() {
        return signerId;
    }

    public void setSignerId(String signerId) {
        this.signerId = signerId;
    }

    @SerializedName(value = "signer_id")

    private String signerId;

    /**
     * Reads signerName before signerId, matching writeToParcel. A Parcel carries no field names,
     * so swapping either side would silently exchange the two values.
     */
    protected ContractReceiverSignerBean(Parcel in) {
        signerName = in.readString();
        signerId = in.readString();
    }

    public static final Creator<ContractReceiverSignerBean> CREATOR = new Creator<ContractReceiverSignerBean>() {
        @Override
        public ContractReceiverSignerBean createFromParcel(Parcel in) {
            return new ContractReceiverSignerBean(in);
        }

        @Override
        public ContractReceiverSignerBean[] newArray(int size) {
            return new ContractReceiverSignerBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(signerName);
        parcel.writeString(signerId);
    }
}

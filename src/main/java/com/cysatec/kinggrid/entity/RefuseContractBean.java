/*
 * A reply model carrying one contract view URL, filled by Gson from contract_view_url and passed
 * between Android components as a Parcelable. Only contractViewUrl is written to and read back
 * from the parcel, so nothing inherited from BaseEntity is included in the parcel.
 */
package com.cysatec.kinggrid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RefuseContractBean extends BaseEntity implements Parcelable {
    public RefuseContractBean() {
    }
    @SerializedName("contract_view_url")
    public String contractViewUrl;

    protected RefuseContractBean(Parcel in) {
        contractViewUrl = in.readString();
    }

    public static final Creator<RefuseContractBean> CREATOR = new Creator<RefuseContractBean>() {
        @Override
        public RefuseContractBean createFromParcel(Parcel in) {
            return new RefuseContractBean(in);
        }

        @Override
        public RefuseContractBean[] newArray(int size) {
            return new RefuseContractBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(contractViewUrl);
    }
}

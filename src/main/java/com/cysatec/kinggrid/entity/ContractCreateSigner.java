/*
 * One signer of a contract being created, with a name, an event type number and a mobile number,
 * which Gson reads from signer_name, signer_event_type and signer_mobile. ContractCreateEntity
 * carries a signer both on its own and in a list, and rebuilds the list through CREATOR.
 */
package com.cysatec.kinggrid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * des : create contract Signer Bean
 */
public class ContractCreateSigner implements Parcelable{

    @SerializedName("signer_name")
    private String signerName;
    /**
     * Kept as a raw int; the code gives no meaning to its values, and it is 0 when the key is
     * absent.
     */
    @SerializedName("signer_event_type")
    private int signerEventType;
    @SerializedName("signer_mobile")
    private String signerPhone;

    public ContractCreateSigner() {
    }

    /**
     * Reads string, int, string, the same sequence writeToParcel uses; the int sits between the
     * two strings, so reordering either side breaks both strings.
     */
    protected ContractCreateSigner(Parcel in) {
        signerName = in.readString();
        signerEventType = in.readInt();
        signerPhone = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(signerName);
        dest.writeInt(signerEventType);
        dest.writeString(signerPhone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContractCreateSigner> CREATOR = new Creator<ContractCreateSigner>() {
        @Override
        public ContractCreateSigner createFromParcel(Parcel in) {
            return new ContractCreateSigner(in);
        }

        @Override
        public ContractCreateSigner[] newArray(int size) {
            return new ContractCreateSigner[size];
        }
    };

    public String getSignerName() {
        return signerName;
    }

    public void setSignerName(String signerName) {
        this.signerName = signerName;
    }

    public int getSignerEventType() {
        return signerEventType;
    }

    public void setSignerEventType(int signerEventType) {
        this.signerEventType = signerEventType;
    }

    public String getSignerPhone() {
        return signerPhone;
    }

    public void setSignerPhone(String signerPhone) {
        this.signerPhone = signerPhone;
    }
}

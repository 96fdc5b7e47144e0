/*
 * Describes one seal. Gson fills the id, name, data string and default flag from the seal_id,
 * seal_name, seal_data and is_default keys. bitmapFilePath has no annotation, so Gson would only
 * fill it from a key with exactly that name, and otherwise it is set through its setter. All five
 * strings travel through the Parcelable in the order id, name, data, file path, default flag.
 */
package com.cysatec.kinggrid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SignatureBean implements Parcelable {
    public SignatureBean() {
    }

    @SerializedName(value = "seal_id")

    String signatureId;
    @SerializedName(value = "seal_name")

    String signatureName;
    @SerializedName(value = "seal_data")

    String signatureData;
    String  bitmapFilePath;

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * Kept as a String, so Gson stores a JSON string, number or boolean as text. Callers must
     * compare it as text.
     */
    @SerializedName(value = "is_default")
    String isDefault;

    public String getSignatureId() {
        return signatureId;
    }

    public void setSignatureId(String signatureId) {
        this.signatureId = signatureId;
    }

    public String getSignatureName() {
        return signatureName;
    }

    public void setSignatureName(String signatureName) {
        this.signatureName = signatureName;
    }

    public String getSignatureData() {
        return signatureData;
    }

    public void setSignatureData(String signatureData) {
        this.signatureData = signatureData;
    }

    public String getBitmapFilePath() {
        return bitmapFilePath;
    }

    public void setBitmapFilePath(String bitmapFilePath) {
        this.bitmapFilePath = bitmapFilePath;
    }

    /**
     * The reads follow writeToParcel exactly: id, name, data, file path, default flag. isDefault
     * is declared after the getters but is still read last, matching the write order.
     */
    protected SignatureBean(Parcel in) {
        signatureId = in.readString();
        signatureName = in.readString();
        signatureData = in.readString();
        bitmapFilePath = in.readString();
        isDefault = in.readString();
    }

    public static final Creator<SignatureBean> CREATOR = new Creator<SignatureBean>() {
        @Override
        public SignatureBean createFromParcel(Parcel in) {
            return new SignatureBean(in);
        }

        @Override
        public SignatureBean[] newArray(int size) {
            return new SignatureBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(signatureId);
        parcel.writeString(signatureName);
        parcel.writeString(signatureData);
        parcel.writeString(bitmapFilePath);
        parcel.writeString(isDefault);
    }
}

/*
 * Carries one contract signer's name, id, numeric state, state label and signed time, mapped by
 * Gson from snake_case keys and passed between Android components as a Parcelable. writeToParcel
 * and the parcel constructor must handle the five fields in one fixed order: name, id, state,
 * state name, signed time.
 */
package com.cysatec.kinggrid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ContractSignerBean implements Parcelable {
    public ContractSignerBean() {
    }

    public String getSignedTime() {
        return signedTime;
    }

    public void setSignedTime(String signedTime) {
        this.signedTime = signedTime;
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
     * Gson maps signer_state into an int, so a missing key or a JSON null leaves 0, and a
     * non-integer value makes parsing throw.
     */
    @SerializedName(value = "signer_state")

    private int state;
    @SerializedName(value = "signer_state_name")
    private String stateName;
    @SerializedName("signed_time")
    private String signedTime;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    /**
     * The single readInt must stay third, between the two leading and the two trailing strings. If
     * it moves, every later read picks up the wrong slot in the parcel.
     */
    protected ContractSignerBean(Parcel in) {
        signerName = in.readString();
        signerId = in.readString();
        state = in.readInt();
        stateName = in.readString();
        signedTime = in.readString();
    }

    public static final Creator<ContractSignerBean> CREATOR = new Creator<ContractSignerBean>() {
        @Override
        public ContractSignerBean createFromParcel(Parcel in) {
            return new ContractSignerBean(in);
        }

        @Override
        public ContractSignerBean[] newArray(int size) {
            return new ContractSignerBean[size];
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
        // Written with writeInt to match the readInt in the parcel constructor. Mixing int and
        // string calls at the same position would misalign the parcel.
        parcel.writeInt(state);
        parcel.writeString(stateName);
        parcel.writeString(signedTime);
    }
}

/*
 * Holds a contact's id, name, phone and sign flag. Gson fills it from the server's field names,
 * and it is passed between screens as a Parcelable. The parcel carries all four fields, so the
 * sign flag survives the trip between screens.
 */
package com.cysatec.kinggrid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A saved contact, as the server lists it and as the local cache stores it. id is -1 for a signer
 * that exists only on the contract being made. isSign marks a signer who signs; the server does not
 * send it.
 */
public class ContactUserBean implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("phone")
    private String phone;
    private boolean isSign;

    /**
     * Needed by Gson and by callers that build a signer by hand.
     */
    public ContactUserBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isSign() {
        return isSign;
    }

    public void setSign(boolean sign) {
        isSign = sign;
    }

    /**
     * Order must match writeToParcel: id, name, phone, isSign.
     */
    protected ContactUserBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        phone = in.readString();
        // A boolean has no direct parcel form, so it travels as a byte: 1 for true, 0 for false.
        isSign = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild the object, and arrays of it, from a parcel.
     */
    public static final Creator<ContactUserBean> CREATOR = new Creator<ContactUserBean>() {
        @Override
        public ContactUserBean createFromParcel(Parcel in) {
            return new ContactUserBean(in);
        }

        @Override
        public ContactUserBean[] newArray(int size) {
            return new ContactUserBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the bean holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(phone);
        parcel.writeByte((byte) (isSign ? 1 : 0));
    }
}

/*
 * Holds a contact's id, name and phone, plus the server's result code and message. Gson fills it,
 * and it is passed between screens as a Parcelable. Equality and hashing rest only on phone, so id
 * and name never affect them. Two beans with the same phone count as one in sets and maps.
 */
package com.cysatec.kinggrid.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * A contact as sent to the server and as the server returns it after an add, update or delete:
 * the contact's fields and the result header side by side in one object.
 */
public class UserBean implements Parcelable {

    /**
     * After a parcel round trip these read as the field defaults: 0 and null.
     */
    @SerializedName("result_code")
    public int resultCode;
    @SerializedName("result_msg")
    public String resultMessage;
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("phone")
    private String phone;

    public UserBean() {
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

    /**
     * A UserBean also equals a ContactUserBean with the same phone, the key the contact cache
     * uses, so the contact a delete returns can be removed from a list of ContactUserBean with
     * list.remove(userBean). ContactUserBean keeps identity equality.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof UserBean) {
            // TextUtils.equals treats two null phones as equal, so two beans with no phone are
            // equal to each other.
            return TextUtils.equals(phone, ((UserBean) o).phone);
        }
        if (o instanceof ContactUserBean) {
            return TextUtils.equals(phone, ((ContactUserBean) o).getPhone());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal phones give equal hashes, and a null phone hashes to 0, just
        // as two null phones compare equal.
        return phone == null ? 0 : phone.hashCode();
    }

    /**
     * Order must match writeToParcel: id, name, phone. The result header is not carried.
     */
    protected UserBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        phone = in.readString();
    }

    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel in) {
            return new UserBean(in);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(phone);
    }
}

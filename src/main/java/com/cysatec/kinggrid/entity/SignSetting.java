/*
 * Holds five integer switches of a user's signing configuration, read by Gson from snake_case keys
 * and passed between Android components as a Parcelable. Gson leaves a missing key at 0, so a
 * setting absent from the reply cannot be told apart from one sent as 0. The parcel constructor
 * and writeToParcel handle the five ints in one order: type switch, copy notice, sign notice,
 * notice type, finish.
 */
package com.cysatec.kinggrid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SignSetting implements Parcelable {
    /**
     * Every setting is a plain int, so a JSON value with a fraction or a non-numeric string makes
     * Gson throw during parsing.
     */
    @SerializedName(value = "sign_type_switch")
    private int signTypeSwitch;
    @SerializedName(value = "copy_notice_switch")
    private int copyNoticeSwitch;
    @SerializedName(value = "sign_notice_switch")
    private int signNoticeSwitch;
    /**
     * Unlike the other four fields, its name does not end in Switch, so it may hold values other
     * than on and off. Nothing in the class limits its range.
     */
    @SerializedName(value = "sign_notice_type")
    private int signNoticeType;
    @SerializedName(value = "sign_finish_switch")
    private int signFinishSwitch;

    public SignSetting() {
    }

    public int getSignTypeSwitch() {
        return signTypeSwitch;
    }

    public void setSignTypeSwitch(int signTypeSwitch) {
        this.signTypeSwitch = signTypeSwitch;
    }

    public int getCopyNoticeSwitch() {
        return copyNoticeSwitch;
    }

    public void setCopyNoticeSwitch(int copyNoticeSwitch) {
        this.copyNoticeSwitch = copyNoticeSwitch;
    }

    public int getSignNoticeSwitch() {
        return signNoticeSwitch;
    }

    public void setSignNoticeSwitch(int signNoticeSwitch) {
        this.signNoticeSwitch = signNoticeSwitch;
    }

    public int getSignNoticeType() {
        return signNoticeType;
    }

    public void setSignNoticeType(int signNoticeType) {
        this.signNoticeType = signNoticeType;
    }

    public int getSignFinishSwitch() {
        return signFinishSwitch;
    }

    public void setSignFinishSwitch(int signFinishSwitch) {
        this.signFinishSwitch = signFinishSwitch;
    }

    /**
     * Reads exactly five ints in the same order as writeToParcel. A Parcel carries no names, so
     * swapping two reads would silently exchange two settings without any error.
     */
    protected SignSetting(Parcel in) {
        signTypeSwitch = in.readInt();
        copyNoticeSwitch = in.readInt();
        signNoticeSwitch = in.readInt();
        signNoticeType = in.readInt();
        signFinishSwitch = in.readInt();
    }

    public static final Creator<SignSetting> CREATOR = new Creator<SignSetting>() {
        @Override
        public SignSetting createFromParcel(Parcel in) {
            return new SignSetting(in);
        }

        @Override
        public SignSetting[] newArray(int size) {
            return new SignSetting[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(signTypeSwitch);
        parcel.writeInt(copyNoticeSwitch);
        parcel.writeInt(signNoticeSwitch);
        parcel.writeInt(signNoticeType);
        parcel.writeInt(signFinishSwitch);
    }
}

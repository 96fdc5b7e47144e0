/*
 * Holds thirteen values for one side of an ID card, as its field names describe them, plus the
 * path of an image, and moves them between Android components as a Parcelable. All values are
 * plain strings set through setters, and nothing checks or formats them. The parcel constructor
 * and writeToParcel must walk the fields in one order, starting with the isFront byte and ending
 * with the image path.
 */
package com.cysatec.kinggrid.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class IDCardData implements Parcelable {
    /**
     * Tells which side of the card the other fields belong to. In a parcel it is stored as a
     * single byte, 1 or 0.
     */
    private boolean isFront;
    private String nameStr;
    private String sexStr;
    private String nationStr;
    private String yearStr;
    private String monthStr;
    private String dayStr;
    /**
     * Kept independently of yearStr, monthStr and dayStr. Setting one never updates the others, so
     * callers must keep them consistent themselves.
     */
    private String birthStr;
    private String addressStr;
    private String IDStr;
    private String authorityStr;
    private String validityStr;
    private String IDCardImgPath;

    public IDCardData() {
    }

    protected IDCardData(Parcel in) {
        // Any non-zero byte reads as true. This read must stay first because writeToParcel writes
        // the flag before any string.
        isFront = in.readByte() != 0;
        nameStr = in.readString();
        sexStr = in.readString();
        nationStr = in.readString();
        yearStr = in.readString();
        monthStr = in.readString();
        dayStr = in.readString();
        birthStr = in.readString();
        addressStr = in.readString();
        IDStr = in.readString();
        authorityStr = in.readString();
        validityStr = in.readString();
        // The last read must match the last write. A field added to only one side shifts every
        // later value, or leaves the image path reading past the data.
        IDCardImgPath = in.readString();
    }

    public static final Creator<IDCardData> CREATOR = new Creator<IDCardData>() {
        @Override
        public IDCardData createFromParcel(Parcel in) {
            return new IDCardData(in);
        }

        @Override
        public IDCardData[] newArray(int size) {
            return new IDCardData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes 1 for true and 0 for false, the only two values this class ever produces for the
        // flag.
        parcel.writeByte((byte) (isFront ? 1 : 0));
        parcel.writeString(nameStr);
        parcel.writeString(sexStr);
        parcel.writeString(nationStr);
        parcel.writeString(yearStr);
        parcel.writeString(monthStr);
        parcel.writeString(dayStr);
        parcel.writeString(birthStr);
        parcel.writeString(addressStr);
        parcel.writeString(IDStr);
        parcel.writeString(authorityStr);
        parcel.writeString(validityStr);
        // The image path is only a string. No file is copied into the parcel.
        parcel.writeString(IDCardImgPath);
    }

    public boolean isFront() {
        return isFront;
    }

    public void setFront(boolean front) {
        isFront = front;
    }

    public String getNameStr() {
        return nameStr;
    }

    public void setNameStr(String nameStr) {
        this.nameStr = nameStr;
    }

    public String getSexStr() {
        return sexStr;
    }

    public void setSexStr(String sexStr) {
        this.sexStr = sexStr;
    }

    public String getNationStr() {
        return nationStr;
    }

    public void setNationStr(String nationStr) {
        this.nationStr = nationStr;
    }

    public String getBirthStr() {
        return birthStr;
    }

    public void setBirthStr(String birthStr) {
        this.birthStr = birthStr;
    }

    public String getYearStr() {
        return yearStr;
    }

    public void setYearStr(String yearStr) {
        this.yearStr = yearStr;
    }

    public String getMonthStr() {
        return monthStr;
    }

    public void setMonthStr(String monthStr) {
        this.monthStr = monthStr;
    }

    public String getDayStr() {
        return dayStr;
    }

    public void setDayStr(String dayStr) {
        this.dayStr = dayStr;
    }

    public String getAddressStr() {
        return addressStr;
    }

    public void setAddressStr(String addressStr) {
        this.addressStr = addressStr;
    }

    public String getIDStr() {
        return IDStr;
    }

    public void setIDStr(String IDStr) {
        this.IDStr = IDStr;
    }

    public String getAuthorityStr() {
        return authorityStr;
    }

    public void setAuthorityStr(String authorityStr) {
        this.authorityStr = authorityStr;
    }

    public String getValidityStr() {
        return validityStr;
    }

    public void setValidityStr(String validityStr) {
        this.validityStr = validityStr;
    }

    public String getIDCardImgPath() {
        return IDCardImgPath;
    }

    public void setIDCardImgPath(String IDCardImgPath) {
        this.IDCardImgPath = IDCardImgPath;
    }
}

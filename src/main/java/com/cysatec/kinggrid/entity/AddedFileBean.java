/*
 * Holds one document entry, with a name, an ID and an allow value, which Gson fills from the
 * doc_name, doc_id and document_allow keys; it is passed between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel must handle the three strings in the same
 * order. CREATOR is what Android uses to rebuild single instances and arrays of them.
 */
package com.cysatec.kinggrid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * des : create contract file bean
 */
public class AddedFileBean implements Parcelable{

    /**
     * doc_name : 文档名称
     * doc_id : 文档ID
     */

    @SerializedName("doc_name")
    private String documentName;
    @SerializedName("doc_id")
    private String documentId;
    @SerializedName("document_allow")
    private String documentAllow;

    public AddedFileBean() {
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setDocumentAllow(String documentAllow) {
        this.documentAllow = documentAllow;
    }

    public String getDocumentAllow() {
        return documentAllow;
    }

    /**
     * Reads the strings back in the exact order writeToParcel wrote them; swapping two lines would
     * silently put the ID into the name, with no error raised.
     */
    protected AddedFileBean(Parcel in) {
        documentName = in.readString();
        documentId = in.readString();
        documentAllow = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(documentName);
        dest.writeString(documentId);
        dest.writeString(documentAllow);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AddedFileBean> CREATOR = new Creator<AddedFileBean>() {
        @Override
        public AddedFileBean createFromParcel(Parcel in) {
            return new AddedFileBean(in);
        }

        @Override
        public AddedFileBean[] newArray(int size) {
            return new AddedFileBean[size];
        }
    };
}

/*
 * Holds one document of a contract being created, with a name, an ID and an allow value that Gson
 * reads from document_name, document_id and document_allow; it can be passed between Android
 * components as a Parcelable. AddedFileBean holds the same three values but reads them under
 * doc_name and doc_id, so the two classes do not parse the same JSON.
 */
package com.cysatec.kinggrid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * des : create contract doc bean
 */
public class ContractCreateDoc implements Parcelable {
    @SerializedName("document_name")
    private String documentName;
    @SerializedName("document_id")
    private String documentId;
    @SerializedName("document_allow")
    private String documentAllow;

    public ContractCreateDoc() {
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
     * Reads name, ID and allow in the same order writeToParcel writes them; the Parcel holds no
     * field names, so order alone links each value to its field.
     */
    protected ContractCreateDoc(Parcel in) {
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

    public static final Creator<ContractCreateDoc> CREATOR = new Creator<ContractCreateDoc>() {
        @Override
        public ContractCreateDoc createFromParcel(Parcel in) {
            return new ContractCreateDoc(in);
        }

        @Override
        public ContractCreateDoc[] newArray(int size) {
            return new ContractCreateDoc[size];
        }
    };
}

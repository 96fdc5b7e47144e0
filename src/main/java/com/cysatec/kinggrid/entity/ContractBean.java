/*
 * Contract detail record that Gson fills from a server reply and that moves between Android
 * components as a Parcelable. It nests one sender record and a list of signers. Both nested types
 * must themselves be Parcelable, since writeToParcel writes them with writeParcelable and
 * writeTypedList. The Parcel constructor must read the ten fields in exactly the order
 * writeToParcel writes them, so any new field has to be added at the same position in both.
 */
package com.cysatec.kinggrid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * des : contract detail network result parcelable implement
 */
public class ContractBean implements Parcelable{

    @SerializedName("contract_id")
    private String contractId;
    @SerializedName("contract_subject")
    private String contractName;
    /**
     * Stored as a long in whatever unit the server sends in send_time; nothing in this class
     * converts it.
     */
    @SerializedName("send_time")
    private long contractTime;
    @SerializedName("sender_info")
    private ContractDetailSenderBean contractDetailSenderBean;
    /**
     * Kept as an int here, while ContractListBean keeps the same state key as a String.
     */
    @SerializedName("state")
    private int state;
    @SerializedName("can_cancel")
    private boolean canCancel;
    @SerializedName("download_url")
    private String downloadUrl;
    @SerializedName("contract_sign_url")
    private String contractSignUrl;
    @SerializedName("contract_view_url")
    private String contractViewUrl;
    @SerializedName("receive_users")
    private List<ContractSignerBean> signerBeanList;

    public ContractBean() {
    }

    protected ContractBean(Parcel in) {
        contractId = in.readString();
        contractName = in.readString();
        contractTime = in.readLong();
        // Uses the sender class's loader so the nested object can be rebuilt; a null sender
        // written by writeParcelable comes back as null.
        contractDetailSenderBean = in.readParcelable(ContractDetailSenderBean.class.getClassLoader());
        state = in.readInt();
        // The flag travels as one byte: true is written as 1 and read back as 1 != 0, giving true,
        // while 0 gives false.
        canCancel = in.readByte() !=0;
        downloadUrl = in.readString();
        contractSignUrl = in.readString();
        contractViewUrl = in.readString();
        // Rebuilds the signer list through ContractSignerBean.CREATOR, matching the writeTypedList
        // call at the end of writeToParcel.
        signerBeanList = in.createTypedArrayList(ContractSignerBean.CREATOR);
    }

    public static final Creator<ContractBean> CREATOR = new Creator<ContractBean>() {
        @Override
        public ContractBean createFromParcel(Parcel in) {
            return new ContractBean(in);
        }

        @Override
        public ContractBean[] newArray(int size) {
            return new ContractBean[size];
        }
    };

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public long getContractTime() {
        return contractTime;
    }

    public void setContractTime(long contractTime) {
        this.contractTime = contractTime;
    }

    public ContractDetailSenderBean getContractDetailSenderBean() {
        return contractDetailSenderBean;
    }

    public void setContractDetailSenderBean(ContractDetailSenderBean contractDetailSenderBean) {
        this.contractDetailSenderBean = contractDetailSenderBean;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isCanCancel() {
        return canCancel;
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public String getContractSignUrl() {
        return contractSignUrl;
    }

    public void setContractSignUrl(String contractSignUrl) {
        this.contractSignUrl = contractSignUrl;
    }

    public String getContractViewUrl() {
        return contractViewUrl;
    }

    public void setContractViewUrl(String contractViewUrl) {
        this.contractViewUrl = contractViewUrl;
    }

    public List<ContractSignerBean> getSignerBeanList() {
        return signerBeanList;
    }

    public void setSignerBeanList(List<ContractSignerBean> signerBeanList) {
        this.signerBeanList = signerBeanList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contractId);
        dest.writeString(contractName);
        dest.writeLong(contractTime);
        // Passes the same flags down, so the nested sender is written under the caller's settings.
        dest.writeParcelable(contractDetailSenderBean,flags);
        dest.writeInt(state);
        dest.writeByte((byte) (canCancel ? 1:0));
        dest.writeString(downloadUrl);
        dest.writeString(contractSignUrl);
        dest.writeString(contractViewUrl);
        // Written last, so it must stay the last value read in the Parcel constructor.
        dest.writeTypedList(signerBeanList);
    }
}

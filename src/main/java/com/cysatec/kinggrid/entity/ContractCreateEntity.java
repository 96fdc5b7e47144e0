/*
 * State of a contract being created. It combines the result code, message and time of a server
 * reply with the contract ID, subject, one signer, a document list, contract info and a signer
 * list. It declares the result fields itself, and because they carry no annotation Gson matches
 * them by their own names. Nested signers, documents and info are each Parcelable, and the Parcel
 * constructor reads the nine values in the order writeToParcel writes them.
 */
package com.cysatec.kinggrid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * des : create contract network result parcelable implement
 */
public class ContractCreateEntity implements Parcelable{

  /**
   * result_msg : 返回消息
   * result_time : 服务器返回时间
   */

  public int result_code;
  public String result_msg;
  public String result_time;
  /**
   * contract_id : 合同id
   */

  @SerializedName("contract_id")
  private String contractId;
  @SerializedName("subject")
  private String contractTheme;
  /**
   * A single signer read from the signer key, separate from the signerArr list below; the code
   * keeps both and does not relate them to each other.
   */
  @SerializedName("signer")
  private ContractCreateSigner contractCreateSigner;
  @SerializedName("doc")
  private List<ContractCreateDoc> contractCreateDocs;
  @SerializedName("contract_info")
  private ContractCreateInfo contractCreateInfo;
  /**
   * Filled from the signerArr key, which is camel case unlike the other snake_case keys, so the
   * key must be kept exactly as written.
   */
  @SerializedName("signerArr")
  private List<ContractCreateSigner> contractCreateSignerArray;

  public ContractCreateEntity() {
  }

  public String getContractTheme() {
    return contractTheme;
  }

  public void setContractTheme(String contractTheme) {
    this.contractTheme = contractTheme;
  }

  public int getResult_code() {
    return result_code;
  }

  public void setResult_code(int result_code) {
    this.result_code = result_code;
  }

  public String getResult_msg() {
    return result_msg;
  }

  public void setResult_msg(String result_msg) {
    this.result_msg = result_msg;
  }

  public String getResult_time() {
    return result_time;
  }

  public void setResult_time(String result_time) {
    this.result_time = result_time;
  }

  public void setContractCreateDocs(
      List<ContractCreateDoc> contractCreateDocs) {
    this.contractCreateDocs = contractCreateDocs;
  }

  public void setContractCreateInfo(
      ContractCreateInfo contractCreateInfo) {
    this.contractCreateInfo = contractCreateInfo;
  }

  public ContractCreateInfo getContractCreateInfo() {
    return contractCreateInfo;
  }

  public void setContractCreateSignerArray(List<ContractCreateSigner> contractCreateSignerArray) {
    this.contractCreateSignerArray = contractCreateSignerArray;
  }

  public List<ContractCreateSigner> getContractCreateSignerArray() {
    return contractCreateSignerArray;
  }

  /**
   * Reads the three result fields first, then the contract values; writeToParcel mirrors this
   * order step by step.
   */
  protected ContractCreateEntity(Parcel in) {
    result_code = in.readInt();
    result_msg = in.readString();
    result_time = in.readString();
    contractId = in.readString();
    contractTheme = in.readString();
    // Each nested Parcelable is read with its own class's loader so that Android can find its
    // CREATOR.
    contractCreateSigner = in.readParcelable(ContractCreateSigner.class.getClassLoader());
    // The two typed lists are rebuilt through each type's CREATOR; a list written as null comes
    // back as null.
    contractCreateDocs = in.createTypedArrayList(ContractCreateDoc.CREATOR);
    contractCreateInfo = in.readParcelable(ContractCreateInfo.class.getClassLoader());
    contractCreateSignerArray = in.createTypedArrayList(ContractCreateSigner.CREATOR);
  }

  public static final Creator<ContractCreateEntity> CREATOR = new Creator<ContractCreateEntity>() {
    @Override
    public ContractCreateEntity createFromParcel(Parcel in) {
      return new ContractCreateEntity(in);
    }

    @Override
    public ContractCreateEntity[] newArray(int size) {
      return new ContractCreateEntity[size];
    }
  };

  public String getContractId() {
    return contractId;
  }

  public void setContractId(String contractId) {
    this.contractId = contractId;
  }

  public ContractCreateSigner getContractCreateSigner() {
    return contractCreateSigner;
  }

  public void setContractCreateSigner(ContractCreateSigner contractCreateSigner) {
    this.contractCreateSigner = contractCreateSigner;
  }

  public List<ContractCreateDoc> getContractCreateDocs() {
    return contractCreateDocs;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(result_code);
    dest.writeString(result_msg);
    dest.writeString(result_time);
    dest.writeString(contractId);
    dest.writeString(contractTheme);
    // Writes the single signer, and later the info, through writeParcelable, which records the
    // class name so that readParcelable can rebuild them.
    dest.writeParcelable(contractCreateSigner,flags);
    dest.writeTypedList(contractCreateDocs);
    dest.writeParcelable(contractCreateInfo,flags);
    dest.writeTypedList(contractCreateSignerArray);
  }
}

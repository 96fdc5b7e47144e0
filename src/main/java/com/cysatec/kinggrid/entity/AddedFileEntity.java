/*
 * Wraps a server reply that adds a list of added document entries to the common result code,
 * message and time from BaseEntity; Gson reads the list from the doc_ids key.
 */
package com.cysatec.kinggrid.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * des : create contract added file list result entity
 */
public class AddedFileEntity extends BaseEntity implements Serializable{

    @SerializedName("doc_ids")
    private List<AddedFileBean> addedFileBeans;

    public List<AddedFileBean> getAddedFileBeans() {
        return addedFileBeans;
    }

    public void setAddedFileBeans(List<AddedFileBean> addedFileBeans) {
        this.addedFileBeans = addedFileBeans;
    }
}

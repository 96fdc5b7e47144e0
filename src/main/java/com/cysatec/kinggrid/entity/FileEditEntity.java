/*
 * A reply model whose url field Gson fills from the JSON key openUrl.
 */
package com.cysatec.kinggrid.entity;

import com.google.gson.annotations.SerializedName;

public class FileEditEntity extends BaseEntity {
    @SerializedName("openUrl")
    public String url;

}

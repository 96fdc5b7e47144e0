/*
 * One template entry whose id and name come from tpl_id and tpl_name. Both are strings, so even a
 * numeric-looking name stays text.
 */
package com.cysatec.kinggrid.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TempleBean implements Serializable {

    /**
     * tpl_id : 9c9a2d5e0e9443cd922356bbb9b8a189
     * tpl_name : 12345
     */

    @SerializedName("tpl_id")
    public String templId;
    @SerializedName("tpl_name")
    public String templName;
}

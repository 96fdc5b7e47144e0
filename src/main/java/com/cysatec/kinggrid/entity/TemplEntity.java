/*
 * A reply model whose tplList array becomes a list of TempleBean entries.
 */
package com.cysatec.kinggrid.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TemplEntity extends BaseEntity {
    @SerializedName("tplList")
    public List<TempleBean> templeBeans;
}

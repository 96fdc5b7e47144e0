package com.cysatec.kinggrid.entity;

import com.google.a.a.c;

import java.io.Serializable;

public class TempleBean implements Serializable {

    /**
     * tpl_id : 9c9a2d5e0e9443cd922356bbb9b8a189
     * tpl_name : 12345
     */

    @c("tpl_id")
    public String templId;
    @c("tpl_name")
    public String templName;
}

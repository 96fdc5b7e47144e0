package com.cysatec.kinggrid.entity;

import com.google.a.a.c;

public class FileEditEntity extends BaseEntity {
    @c("openUrl")
    public String url;

}

package com.cysatec.kinggrid.entity;

import com.google.a.a.c;

public class SignatureOperatorState extends BaseEntity {
    @c("seal_id")

    public String sealId;
}

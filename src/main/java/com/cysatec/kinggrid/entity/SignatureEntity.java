package com.cysatec.kinggrid.entity;

import com.google.a.a.c;

import java.util.List;

/**
 * The list is null until assigned; its elements are SignatureBean.
 */
public class SignatureEntity extends BaseEntity {
    @c(value = "seals_info")

    public List<SignatureBean> signatureBeanList;


}

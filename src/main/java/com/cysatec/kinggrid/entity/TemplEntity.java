package com.cysatec.kinggrid.entity;

import com.google.a.a.c;

import java.util.List;

/**
 * templeBeans is null until assigned; its elements are TempleBean.
 */
public class TemplEntity extends BaseEntity {
    @c("tplList")
    public List<TempleBean> templeBeans;
}

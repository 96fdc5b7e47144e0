package com.cysatec.kinggrid.entity;

import com.google.a.a.c;

public class UserConfig extends BaseEntity {
    @c("user_config")
    public SignSetting signSetting;
}

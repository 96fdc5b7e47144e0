package com.cysatec.kinggrid.entity;

import com.google.a.a.c;

/**
 * userInfo is the top-level com.cysatec.kinggrid.entity.UserInfoEntity, not DocFileEntity's nested
 * one.
 */
public class LoginEntity extends BaseEntity {
    @c("user_info")
    public UserInfoEntity userInfo;
}

package com.cysatec.kinggrid.entity;

import com.google.gson.annotations.SerializedName;

/**
 * userInfo is the top-level com.cysatec.kinggrid.entity.UserInfoEntity, not DocFileEntity's nested
 * one.
 */
public class LoginEntity extends BaseEntity {
    @SerializedName("user_info")
    public UserInfoEntity userInfo;
}

package com.cysatec.kinggrid.entity;

import com.google.a.a.c;

import java.io.Serializable;

public class UserInfoEntity implements Serializable {
    /**
     * user_config :
     * {"sign_type_switch":0,"copy_notice_switch":0,"sign_notice_switch":0,"sign_notice_type":1,"sign_finish_switch":0}
     */
    @c("user_token")
    public String userToken;
    @c("user_config")
    public SignSetting signSetting;
    @c("auth_type")
    public String authType;

    @c("user_name")
    public String userName;
    @c("user_real_name")

    public String userRealName;
    @c("person_pic")
    public String userImage;
    @c("user_id_code")
    public String userIdCardNum;
    @c("phone")
    public String phone;
    @c("real_auth_state")
    public String realAuthState;
}

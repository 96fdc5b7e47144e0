/*
 * Holds a user's token, signing settings, auth type, names, picture, ID number, phone and auth
 * state, mapped by Gson from snake_case keys. Some keys map to differently named fields:
 * person_pic becomes userImage and user_id_code becomes userIdCardNum. realAuthState is a String,
 * so numeric values arrive as text.
 */
package com.cysatec.kinggrid.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfoEntity implements Serializable {
    /**
     * user_config :
     * {"sign_type_switch":0,"copy_notice_switch":0,"sign_notice_switch":0,"sign_notice_type":1,"sign_finish_switch":0}
     */
    @SerializedName("user_token")
    public String userToken;
    @SerializedName("user_config")
    public SignSetting signSetting;
    @SerializedName("auth_type")
    public String authType;

    @SerializedName("user_name")
    public String userName;
    @SerializedName("user_real_name")

    public String userRealName;
    @SerializedName("person_pic")
    public String userImage;
    @SerializedName("user_id_code")
    public String userIdCardNum;
    @SerializedName("phone")
    public String phone;
    @SerializedName("real_auth_state")
    public String realAuthState;
}

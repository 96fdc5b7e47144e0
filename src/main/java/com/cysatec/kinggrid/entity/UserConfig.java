/*
 * A reply model wrapping the SignSetting parsed from the user_config key.
 */
package com.cysatec.kinggrid.entity;

import com.google.gson.annotations.SerializedName;

public class UserConfig extends BaseEntity {
    @SerializedName("user_config")
    public SignSetting signSetting;
}

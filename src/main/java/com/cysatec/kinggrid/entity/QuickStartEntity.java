package com.cysatec.kinggrid.entity;

import com.google.a.a.c;

/**
 * ContractId and UserId start with capitals; currentSign is 0 until set.
 */
public class QuickStartEntity extends BaseEntity {
    @c("current_sign_url")
    public String currentSignUrl;
    @c("contract_id")
    public String ContractId;
    @c("current_sign")
    public int currentSign;
    @c("user_id")
    public String UserId;



}

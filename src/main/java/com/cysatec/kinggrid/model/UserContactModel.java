/*
 * Builds Retrofit calls for the contact list, add, delete and update, each returned unexecuted.
 * Add, delete and update all answer with a UserBean carrying both the contact and the result
 * header.
 */
package com.cysatec.kinggrid.model;

import com.cysatec.kinggrid.ApiService;
import com.cysatec.kinggrid.contract.UserContactContract;
import com.cysatec.kinggrid.entity.ContactUsers;
import com.cysatec.kinggrid.entity.UserBean;
import com.cysatec.kinggrid.network.ApiClient;

import java.util.HashMap;

import retrofit2.Call;

/**
 * The user's contacts ("linkman") on the server: list by keyword, add, delete by id and update.
 */
public class UserContactModel implements UserContactContract.IUserContactModel {

    @Override
    public Call<ContactUsers> getUserContacts(String keyWord) {
        HashMap<String, Object> params = new HashMap<>();
        // The keyword is sent unchanged, with no trimming and no null check.
        params.put("keyword", keyWord);
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        return service.getUserContacts(params);
    }

    @Override
    public Call<UserBean> addUserContact(UserBean user) {
        HashMap<String, Object> params = new HashMap<>();
        // Only name and phone are sent; any id already set on user is not.
        params.put("name", user.getName());
        params.put("phone", user.getPhone());
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        return service.addUserContact(params);
    }

    @Override
    public Call<UserBean> deleteUserContact(int contactId) {
        HashMap<String, Object> params = new HashMap<>();
        // The int id is boxed into the map.
        params.put("id", contactId);
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        return service.deleteUserContact(params);
    }

    @Override
    public Call<UserBean> updateUserContact(UserBean user) {
        HashMap<String, Object> params = new HashMap<>();
        // Update is keyed by id, so user's id must be set. A freshly built UserBean has id 0.
        params.put("id", user.getId());
        params.put("name", user.getName());
        params.put("phone", user.getPhone());
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        return service.updateUserContact(params);
    }
}

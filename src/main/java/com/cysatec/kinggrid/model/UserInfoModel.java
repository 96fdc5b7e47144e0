/*
 * Builds Retrofit calls that load the user's info and upload a new avatar, returned unexecuted for
 * the caller to enqueue.
 */
package com.cysatec.kinggrid.model;

import com.google.gson.JsonObject;
import com.cysatec.kinggrid.ApiService;
import com.cysatec.kinggrid.contract.UserInfoContract;
import com.cysatec.kinggrid.entity.LoginEntity;
import com.cysatec.kinggrid.network.ApiClient;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * Loads the user's info and uploads the avatar. The avatar arrives as the path of the image file,
 * as UserInfoActivity passes it.
 */
public class UserInfoModel implements UserInfoContract.IUserInfoModel {

    @Override
    public Call<LoginEntity> getUserInfo() {
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        return service.getUserInfo();
    }

    @Override
    public Call<JsonObject> uploadUserHead(String headPath) {
        File file = new File(headPath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The avatar goes up as one part named "head_file" under its own file name. The file is
        // read when the call runs, so it must still exist then.
        MultipartBody.Part part = MultipartBody.Part.createFormData("head_file", file.getName(), requestBody);
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        return service.uploadUserHeader(part);
    }
}

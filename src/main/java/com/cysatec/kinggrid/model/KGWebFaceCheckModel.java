/*
 * Builds the Retrofit call for the face check and returns it unexecuted.
 */
package com.cysatec.kinggrid.model;

import com.google.gson.JsonObject;
import com.cysatec.kinggrid.ApiService;
import com.cysatec.kinggrid.contract.KGWebFaceCheckContract;
import com.cysatec.kinggrid.network.ApiClient;

import java.util.HashMap;

import retrofit2.Call;

/**
 * Asks for the face check page. KGWebFaceCheckPresenter passes the name first and the ID number
 * second; the keys are those of submitUserInfo.
 */
public class KGWebFaceCheckModel implements KGWebFaceCheckContract.WebFaceCheckModel {

    @Override
    public Call<JsonObject> checkFace(String name, String id) {
        HashMap<String, Object> params = new HashMap<>();
        // The ID number goes under id_code and the name under real_name. The order of the two
        // String arguments therefore decides which key each value lands in.
        params.put("id_code", id);
        params.put("real_name", name);
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        return service.realFaceCheck(params);
    }
}

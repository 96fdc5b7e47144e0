/*
 * Builds the Retrofit call that uploads an ID card image for recognition and returns it
 * unexecuted.
 */
package com.cysatec.kinggrid.model;

import com.google.gson.JsonObject;
import com.cysatec.kinggrid.ApiService;
import com.cysatec.kinggrid.contract.IdCardDataContract;
import com.cysatec.kinggrid.network.ApiClient;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * Sends the front of an ID card for recognition. IdCardDataPresenter passes the image path, so the
 * file goes up as a multipart part.
 */
public class IdCardDataModel implements IdCardDataContract.IdCardModel {

    @Override
    public Call<JsonObject> getIdCardFrontData(String imagePath) {
        // Always empty: the endpoint takes a field map, but this request sends only the file.
        Map<String, RequestBody> fields = new HashMap<>();
        File file = new File(imagePath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The server receives the file as "idcard_file" under the file's own name. The file is
        // read when the call runs.
        MultipartBody.Part part = MultipartBody.Part.createFormData("idcard_file", file.getName(), requestBody);
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        return service.ocrIdcard(fields, part);
    }
}

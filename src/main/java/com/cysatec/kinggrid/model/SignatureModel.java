/*
 * Builds Retrofit calls to add, delete, list and set the default seal, each returned unexecuted
 * for the caller to enqueue. Delete and set-default both name the seal by its id under seal_id.
 */
package com.cysatec.kinggrid.model;

import com.cysatec.kinggrid.ApiService;
import com.cysatec.kinggrid.contract.SignatureContract;
import com.cysatec.kinggrid.entity.SignatureEntity;
import com.cysatec.kinggrid.entity.SignatureOperatorState;
import com.cysatec.kinggrid.network.ApiClient;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * The user's seals on the server. addSignature takes its arguments as MySignatureActivity passes
 * them: the image path, the name, the height and the width.
 */
public class SignatureModel implements SignatureContract.ISignatureModel {

    @Override
    public Call<SignatureOperatorState> addSignature(String imagePath, String signatureName, float height, float width) {
        Map<String, RequestBody> fields = new HashMap<>();
        // Text fields go as text/plain parts beside the file part.
        fields.put("seal_name", RequestBody.create(MediaType.parse("text/plain"), signatureName));
        // Width is put before height even though it is the last argument. String.valueOf on a
        // float always shows a decimal, so a width of 120 is sent as "120.0".
        fields.put("seal_width", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(width)));
        fields.put("seal_height", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(height)));
        File file = new File(imagePath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The image is read when the call runs, not here.
        MultipartBody.Part part = MultipartBody.Part.createFormData("seal_file", file.getName(), requestBody);
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        return service.addSignature(fields, part);
    }

    @Override
    public Call<SignatureOperatorState> deleteSignature(String fileId) {
        HashMap<String, Object> params = new HashMap<>();
        // fileId is sent as the seal's id.
        params.put("seal_id", fileId);
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        return service.deleteSignature(params);
    }

    @Override
    public Call<SignatureEntity> getAllSignature() {
        // Takes no parameters and sends no fields.
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        return service.getAllSignature();
    }

    @Override
    public Call<SignatureOperatorState> setDefaultSignature(String fileId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("seal_id", fileId);
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        return service.setDefaultSignature(params);
    }
}

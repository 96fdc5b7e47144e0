/*
 * Builds Retrofit calls for the contract draft screens and returns them unexecuted, so the caller
 * decides when to enqueue them. Each method creates an ApiService from the shared Retrofit
 * instance.
 */
package com.cysatec.kinggrid.model;

import com.cysatec.kinggrid.ApiService;
import com.cysatec.kinggrid.contract.ContractCreateContract;
import com.cysatec.kinggrid.entity.ContractCreateBean;
import com.cysatec.kinggrid.entity.ContractCreateEntity;
import com.cysatec.kinggrid.network.ApiClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * Uploads the files of a new contract draft and launches a draft with the JSON built by
 * CreateContractActivity.
 */
public class ContractCreateModel implements ContractCreateContract.IContractModel {

    @Override
    public Call<ContractCreateEntity> uploadContractFile(List<String> filesPath) {
        // Every path becomes a part named "contract_files", in list order. An empty list sends no
        // file parts.
        List<MultipartBody.Part> parts = new ArrayList<>(filesPath.size());
        for (String path : filesPath) {
            File file = new File(path);
            // The body reads the file when the call runs, so the file must still exist then.
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            parts.add(MultipartBody.Part.createFormData("contract_files", file.getName(), requestBody));
        }
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        return service.uploadContractFile(parts);
    }

    @Override
    public Call<ContractCreateBean> createContract(String contractBeanJson) {
        HashMap<String, Object> params = new HashMap<>();
        // The whole draft goes up as one string value under a single key.
        params.put("contract_data", contractBeanJson);
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        return service.contractCreate(params);
    }
}

/*
 * Turns contract list, detail and cancel requests into parameter maps and returns the Retrofit
 * calls unexecuted, for the caller to enqueue. Every value is sent as a string, page numbers
 * included.
 */
package com.cysatec.kinggrid.model;

import com.cysatec.kinggrid.ApiService;
import com.cysatec.kinggrid.contract.DocContract;
import com.cysatec.kinggrid.entity.BaseEntity;
import com.cysatec.kinggrid.entity.ContractEntity;
import com.cysatec.kinggrid.entity.ContractListEntity;
import com.cysatec.kinggrid.network.ApiClient;

import java.util.HashMap;

import retrofit2.Call;

/**
 * Contract list, detail and cancel. The list arguments are taken in the order the callers pass
 * them: page index, page size, list type, keyword and time range.
 */
public class DocModel implements DocContract.Model {

    @Override
    public Call<ContractListEntity> getListData(String pageNo, String pageSize, String docType, String keyword, String timeRange) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page_no", pageNo);
        params.put("page_size", pageSize);
        params.put("doc_type", docType);
        params.put("keyword", keyword);
        params.put("time_range", timeRange);
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        return service.getDocListDate(params);
    }

    @Override
    public Call<ContractEntity> getContractDetail(String contractId) {
        HashMap<String, Object> params = new HashMap<>();
        // Detail and cancel both identify the contract by contract_id.
        params.put("contract_id", contractId);
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        return service.getContractDetail(params);
    }

    @Override
    public Call<BaseEntity> cancelContract(String contractId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("contract_id", contractId);
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        return service.cancelContract(params);
    }
}

/*
 * Drives two network actions for identity checking. launchFaceCheck asks the model for a
 * face-check page URL for a name and id and gives it to view.getFaceCheckUrl.
 * submitUserCertificationInfo posts the same pair straight to ApiService and reports a three-way
 * result through view.onSubmitResult. Both return early with a toast when offline, and both check
 * the view again in each callback, since replies arrive after the call returns.
 */
package com.cysatec.kinggrid.presenter;

import android.util.Log;

import com.google.gson.JsonObject;
import com.cysatec.kinggrid.ApiService;
import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.XQApplication;
import com.cysatec.kinggrid.contract.KGWebFaceCheckContract;
import com.cysatec.kinggrid.entity.BaseEntity;
import com.cysatec.kinggrid.network.ApiClient;
import com.cysatec.kinggrid.utils.NetworkUtils;
import com.cysatec.kinggrid.utils.ToastUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 网页端人脸识别以及名字id修改
 */
public class KGWebFaceCheckPresenter extends KGWebFaceCheckContract.WebFaceCheckPresenter {
    /**
     * Outcomes reach the view as getFaceCheckUrl on success, or as showErrorTip with the server
     * code, the HTTP status or 400.
     */
    @Override
    public void launchFaceCheck(final String name, final String id) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(XQApplication.getAppContext().getResources().getString(R.string.no_network));
            return;
        }
        view.showLoading("");

        model.checkFace(name, id).enqueue(new Callback<JsonObject>() {


            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (view == null) {
                    return;
                }
                if (response.code() == 200) {
                    JsonObject json = response.body();
                    // A body without code is an error, as an empty body is for the other calls.
                    if (json == null || !json.has("code")) {
                        view.showErrorTip(response.code(), "返回对象为空");
                        return;
                    }
                    int code = json.get("code").getAsInt();
                    // Success needs both code 1 and a url key. Code 1 without url falls to the
                    // else branch and shows code 1 with the server's msg or the fallback text.
                    if (code == 1 && json.has("url")) {
                        String url = json.get("url").getAsString();
                        view.getFaceCheckUrl(url);
                    } else {
                        String msg = json.has("msg") ? json.get("msg").getAsString() : "服务器响应失败";
                        view.showErrorTip(code, msg);
                    }
                } else {
                    view.showErrorTip(response.code(), "服务器响应失败");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (view == null) {
                    return;
                }
                view.showErrorTip(400, "服务器响应失败");
            }
        });

    }

    /**
     * Unlike the other calls in these presenters, this one does not go through model. It builds an
     * ApiService from ApiClient.getRetrofit() on each call.
     */
    @Override
    public void submitUserCertificationInfo(final String name, final String id) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(XQApplication.getAppContext().getResources().getString(R.string.no_network));
            return;
        }
        view.showLoading("");
        HashMap<String, Object> params = new HashMap<>();
        // id is sent as id_code and name as real_name.
        params.put("id_code", id);
        params.put("real_name", name);

        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        service.submitUserCertificationInfo(params).enqueue(new Callback<BaseEntity>() {
            @Override
            public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {
                if (view == null) {
                    return;
                }
                view.stopLoading();
                Log.e("tbz", "submitUserCertificationInfo response");
                if (response.code() == 200) {
                    BaseEntity resp = response.body();
                    if (resp == null) {
                        view.onSubmitResult(0, "返回对象为空");
                        return;
                    }
                    // The first argument of onSubmitResult encodes the outcome: 1 for result_code
                    // 0 with an empty message, -1 for 50006 with the server's msg, and 0 for any
                    // other code, a null body, an HTTP error or a failure. For example,
                    // result_code 50006 gives onSubmitResult(-1, result_msg).
                    int result_code = resp.result_code;
                    String msg = resp.result_msg;
                    Log.e("tbz", "response code = " + result_code);
                    if (0 == result_code) {
                        view.onSubmitResult(1, "");
                    } else if (50006 == result_code) {
                        view.onSubmitResult(-1, msg);
                    } else {
                        view.onSubmitResult(0, msg);
                    }
                } else {
                    // A non-200 status passes the HTTP reason phrase from response.message()
                    // rather than fixed text.
                    view.onSubmitResult(0, response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseEntity> call, Throwable t) {
                if (view == null) {
                    return;
                }
                view.onSubmitResult(0, "服务器响应失败");
            }
        });

    }
}

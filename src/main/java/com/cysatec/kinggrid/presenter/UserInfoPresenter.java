/*
 * Loads user info as a LoginEntity and uploads a new avatar through the model. getUserInfoRequest
 * passes the entity to showUserInfo when result_code is 0. uploadUserHead reads result_code from
 * raw JSON and, on 0, stores the local image path under the user_header preference before telling
 * the view. Both toast and return when offline, and both check the view again in their callbacks.
 */
package com.cysatec.kinggrid.presenter;

import com.google.gson.JsonObject;
import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.XQApplication;
import com.cysatec.kinggrid.contract.UserInfoContract;
import com.cysatec.kinggrid.entity.LoginEntity;
import com.cysatec.kinggrid.utils.NetworkUtils;
import com.cysatec.kinggrid.utils.SpUtils;
import com.cysatec.kinggrid.utils.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserInfoPresenter extends UserInfoContract.BaseUserInfoPresenter {
    @Override
    public void getUserInfoRequest() {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(XQApplication.getAppContext().getResources().getString(R.string.no_network));
            return;
        }

        model.getUserInfo().enqueue(new Callback<LoginEntity>() {

            @Override
            public void onResponse(Call<LoginEntity> call, Response<LoginEntity> response) {
                if (view == null) {
                    return;
                }
                if (response.code() == 200) {
                    LoginEntity entity = response.body();
                    if (entity != null) {
                        if (entity.result_code == 0) {
                            view.showUserInfo(entity);
                        } else {
                            view.showErrorTip(entity.result_code, entity.result_msg);
                        }
                    } else {
                        // A 200 with an empty body shows the HTTP reason phrase from
                        // response.message() instead of fixed text.
                        view.showErrorTip(response.code(), response.message());
                    }
                } else {
                    view.showErrorTip(response.code(), "服务器响应失败");
                }
            }

            @Override
            public void onFailure(Call<LoginEntity> call, Throwable t) {
                if (view == null) {
                    return;
                }
                view.showErrorTip(400, "服务器响应失败");
            }
        });
    }

    @Override
    public void uploadUserHead(final String headPath) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(XQApplication.getAppContext().getResources().getString(R.string.no_network));
            return;
        }
        if (view == null) {
            return;
        }
        view.showLoading("");
        model.uploadUserHead(headPath).enqueue(new Callback<JsonObject>() {


            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (view == null) {
                    return;
                }
                if (response.code() == 200) {

                    JsonObject json = response.body();
                    // Stopped before reading the body, so every 200 outcome below, including the
                    // early return, clears the loading state.
                    view.stopLoading();
                    // The raw JSON carries result_code and result_msg, and 0 means success. A body
                    // without result_code is an error, as an empty body is for the other calls.
                    if (json == null || !json.has("result_code")) {
                        view.showErrorTip(response.code(), "返回对象为空");
                        return;
                    }
                    int code = json.get("result_code").getAsInt();
                    // msg is read before the code is tested, and it is only used when the code is
                    // non-zero.
                    String msg = json.has("result_msg") ? json.get("result_msg").getAsString() : "服务器响应失败";
                    if (code == 0) {
                        // The local headPath is stored only after result_code 0, so a failed
                        // upload leaves the saved avatar path as it was.
                        SpUtils.putValue("user_header", headPath);
                        view.uploadUserHeadResult(true);
                    } else {
                        view.showErrorTip(code, msg);
                    }
                } else {
                    // Non-200 replies need their own stopLoading, as this branch skips the one
                    // above.
                    view.stopLoading();
                    view.showErrorTip(response.code(), "服务器响应失败");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (view == null) {
                    return;
                }
                view.stopLoading();
                view.showErrorTip(400, "服务器响应失败");
            }

        });

    }

}

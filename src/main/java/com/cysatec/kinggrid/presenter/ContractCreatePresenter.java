/*
 * Two network calls for the contract-creation screen, built the same way. When offline, each shows
 * a toast and returns. Otherwise it shows loading and enqueues the model's call, and the callback
 * stops loading and routes the outcome to the view. Success needs HTTP 200, a non-null body and a
 * result_code of 0. A nonzero result_code reaches the view with the body's own message, while a
 * missing body or any other HTTP status is reported with the HTTP code and a fixed message.
 */
package com.cysatec.kinggrid.presenter;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.XQApplication;
import com.cysatec.kinggrid.contract.ContractCreateContract;
import com.cysatec.kinggrid.entity.ContractCreateBean;
import com.cysatec.kinggrid.entity.ContractCreateEntity;
import com.cysatec.kinggrid.utils.NetworkUtils;
import com.cysatec.kinggrid.utils.ToastUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter that uploads the files of a new contract draft and launches the draft. A launched
 * contract comes back as the sign page URL and the sign type for the view.
 */
public class ContractCreatePresenter extends ContractCreateContract.IContractCreatePresenter {
    @Override
    public void uploadContractFileRequest(List<String> filesPath) {
        // Offline, loading is never shown and the view gets no callback at all, only the toast.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(XQApplication.getAppContext().getResources().getString(R.string.no_network));
            return;
        }
        view.showLoading("");
        model.uploadContractFile(filesPath).enqueue(new Callback<ContractCreateEntity>() {

            @Override
            public void onResponse(Call<ContractCreateEntity> call, Response<ContractCreateEntity> response) {
                // The view may be detached while the request is in flight; the result is then
                // dropped without calling stopLoading on anything.
                if (view == null) {
                    return;
                }
                view.stopLoading();
                if (response.code() == 200) {
                    ContractCreateEntity entity = response.body();
                    if (entity != null) {
                        // 0 is the server's success code; any other value comes with its own text
                        // in result_msg, which is shown as is.
                        if (entity.result_code == 0) {
                            view.showContractEntity(entity);
                        } else {
                            view.showErrorTip(entity.result_code, entity.result_msg);
                        }
                    } else {
                        // HTTP 200 with no parsed body is reported under code 200 with the fixed
                        // empty-object message.
                        view.showErrorTip(response.code(), "返回对象为空");
                    }
                } else {
                    view.showErrorTip(response.code(), "服务器响应失败");
                }
            }

            @Override
            public void onFailure(Call<ContractCreateEntity> call, Throwable t) {
                if (view == null) {
                    return;
                }
                view.stopLoading();
                // Transport failures have no HTTP status, so every one of them reaches the view as
                // code 400.
                view.showErrorTip(400, "服务器响应失败");
            }
        });
    }

    @Override
    public void createContractRequest(String contractBeanJson) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(XQApplication.getAppContext().getResources().getString(R.string.no_network));
            return;
        }
        view.showLoading("");
        // The draft arrives already serialized to a JSON string by the caller; this presenter does
        // not inspect it.
        model.createContract(contractBeanJson).enqueue(new Callback<ContractCreateBean>() {

            @Override
            public void onResponse(Call<ContractCreateBean> call, Response<ContractCreateBean> response) {
                if (view == null) {
                    return;
                }
                view.stopLoading();
                if (response.code() == 200) {
                    ContractCreateBean bean = response.body();
                    if (bean != null) {
                        if (bean.result_code == 0) {
                            // Only the sign page URL and sign type are handed on; the view opens
                            // signing from these two values.
                            view.showContractSignData(bean.currentSignUrl, bean.currentSign);
                        } else {
                            view.showErrorTip(bean.result_code, bean.result_msg);
                        }
                    } else {
                        view.showErrorTip(response.code(), "返回对象为空");
                    }
                } else {
                    view.showErrorTip(response.code(), "服务器响应失败");
                }
            }

            @Override
            public void onFailure(Call<ContractCreateBean> call, Throwable t) {
                if (view == null) {
                    return;
                }
                view.stopLoading();
                view.showErrorTip(400, "服务器响应失败");
            }
        });
    }
}

/*
 * Runs four signature operations, add, delete, set default and list, each as one enqueued model
 * call. Every method returns early with a toast when offline. Otherwise its callback checks the
 * view again, then requires HTTP 200, a non-null body and result_code 0 before calling the
 * matching view success method. Other outcomes go to showErrorTip with the server's code and msg,
 * the HTTP status, or 400 on failure. Only addSignature and getAllSignature show and stop the
 * loading state.
 */
package com.cysatec.kinggrid.presenter;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.XQApplication;
import com.cysatec.kinggrid.contract.SignatureContract;
import com.cysatec.kinggrid.entity.SignatureEntity;
import com.cysatec.kinggrid.entity.SignatureOperatorState;
import com.cysatec.kinggrid.utils.NetworkUtils;
import com.cysatec.kinggrid.utils.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignaturePresenter extends SignatureContract.BaseSignaturePresenter {
    @Override
    public void addSignature(String imagePath, String signatureName, float height, float width) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(XQApplication.getAppContext().getResources().getString(R.string.no_network));
            return;
        }
        view.showLoading("");
        model.addSignature(imagePath, signatureName, height, width)
                .enqueue(new Callback<SignatureOperatorState>() {


                    @Override
                    public void onResponse(Call<SignatureOperatorState> call, Response<SignatureOperatorState> response) {
                        if (view == null) {
                            return;
                        }
                        // Stopped before any branching, so each outcome that reaches a live view
                        // clears the indicator.
                        view.stopLoading();

                        if (response.code() == 200) {
                            SignatureOperatorState state = response.body();
                            if (state != null) {
                                if (state.result_code == 0) {
                                    // The view receives the sealId carried in the reply.
                                    view.addSignatureResult(state.sealId);
                                } else {
                                    // A non-zero result_code is shown with the server's own code
                                    // and message. For example, result_code 3 gives
                                    // showErrorTip(3, result_msg).
                                    view.showErrorTip(state.result_code, state.result_msg);
                                }
                            } else {
                                // A 200 with an empty body reports 200 as the error code.
                                view.showErrorTip(response.code(), "返回对象为空");
                            }
                        } else {
                            view.showErrorTip(response.code(), "服务器响应失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<SignatureOperatorState> call, Throwable t) {
                        if (view == null) {
                            return;
                        }
                        view.stopLoading();
                        // Failure also stops loading, since showLoading was called before enqueue.
                        view.showErrorTip(400, "服务器响应失败");

                    }
                });
    }

    @Override
    public void deleteSignature(String signatureId) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(XQApplication.getAppContext().getResources().getString(R.string.no_network));
            return;
        }
        model.deleteSignature(signatureId).enqueue(new Callback<SignatureOperatorState>() {


            @Override
            public void onResponse(Call<SignatureOperatorState> call, Response<SignatureOperatorState> response) {
                if (view == null) {
                    return;
                }

                // Only HTTP 200 is read. The body's result_code then decides between success and
                // error.
                if (response.code() == 200) {
                    SignatureOperatorState state = response.body();
                    if (state != null) {
                        if (state.result_code == 0) {
                            // The sealId passed on comes from the reply, not from the signatureId
                            // argument.
                            view.deleteSignatureResult(state.sealId);
                        } else {
                            view.showErrorTip(state.result_code, state.result_msg);
                        }
                    } else {
                        view.showErrorTip(response.code(), "返回对象为空");
                    }
                } else {
                    view.showErrorTip(response.code(), "服务器响应失败");
                }
            }

            @Override
            public void onFailure(Call<SignatureOperatorState> call, Throwable t) {
                if (view == null) {
                    return;
                }

                view.showErrorTip(400, "服务器响应失败");

            }
        });
    }

    @Override
    public void setDefaultSignature(String signatureId) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(XQApplication.getAppContext().getResources().getString(R.string.no_network));
            return;
        }
        model.setDefaultSignature(signatureId).enqueue(new Callback<SignatureOperatorState>() {


            @Override
            public void onResponse(Call<SignatureOperatorState> call, Response<SignatureOperatorState> response) {
                if (view == null) {
                    return;
                }

                if (response.code() == 200) {

                    SignatureOperatorState state = response.body();
                    if (state != null) {
                        if (state.result_code == 0) {
                            view.setDefaultSignatureResult(state.sealId);
                        } else {
                            view.showErrorTip(state.result_code, state.result_msg);
                        }
                    } else {
                        view.showErrorTip(response.code(), "返回对象为空");
                    }
                } else {
                    view.showErrorTip(response.code(), "服务器响应失败");
                }
            }

            @Override
            public void onFailure(Call<SignatureOperatorState> call, Throwable t) {
                if (view == null) {
                    return;
                }
                view.showErrorTip(400, "服务器响应失败");

            }
        });
    }

    @Override
    public void getAllSignature() {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(XQApplication.getAppContext().getResources().getString(R.string.no_network));
            return;
        }
        view.showLoading("");

        model.getAllSignature().enqueue(new Callback<SignatureEntity>() {

            @Override
            public void onResponse(Call<SignatureEntity> call, Response<SignatureEntity> response) {
                if (view == null) {
                    return;
                }
                view.stopLoading();
                if (response.code() == 200) {
                    SignatureEntity entity = response.body();
                    if (entity != null) {
                        if (entity.result_code == 0) {
                            view.showSignatureList(entity);
                        } else {
                            view.showErrorTip(entity.result_code, entity.result_msg);
                        }
                    } else {
                        // A 200 with an empty body is an error here, not an empty list.
                        view.showErrorTip(response.code(), "返回对象为空");
                    }
                } else {
                    view.showErrorTip(response.code(), "服务器响应失败");
                }
            }

            @Override
            public void onFailure(Call<SignatureEntity> call, Throwable t) {
                if (view == null) {
                    return;
                }
                view.stopLoading();
                // 400 is passed as the code because a transport failure has no HTTP status.
                view.showErrorTip(400, "服务器响应失败");

            }
        });
    }
}

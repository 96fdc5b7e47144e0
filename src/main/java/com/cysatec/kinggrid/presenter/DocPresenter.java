/*
 * Three network calls for the contract screens, all of one shape. When offline, each shows a toast
 * and returns. Otherwise it shows loading, enqueues the model call, and on the main-thread
 * callback stops loading and passes the result or an error to the view. The list call also drives
 * paging. With isLoadMore set, every outcome ends in one of three ways: rows appended,
 * loadMoreOver, or loadMoreError. The footer therefore never stays waiting. Success needs HTTP
 * 200, a body and result_code 0.
 */
package com.cysatec.kinggrid.presenter;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.XQApplication;
import com.cysatec.kinggrid.contract.DocContract;
import com.cysatec.kinggrid.entity.BaseEntity;
import com.cysatec.kinggrid.entity.ContractEntity;
import com.cysatec.kinggrid.entity.ContractListEntity;
import com.cysatec.kinggrid.utils.NetworkUtils;
import com.cysatec.kinggrid.utils.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter for the contract list, the contract detail and cancelling a contract. The list
 * arguments come in the order the tabs pass them: page index, page size, list type, keyword, time
 * range, and whether this is a load-more request.
 */
public class DocPresenter extends DocContract.IDocPresenter {
    @Override
    public void getDocListDataRequest(String pageNo, final String pageSize, String docType, String keyword, String timeRange, final boolean isLoadMore) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(XQApplication.getAppContext().getResources().getString(R.string.no_network));
            // An unsent next page has failed too: the list's footer then offers Retry.
            if (isLoadMore) {
                view.loadMoreError();
            }
            return;
        }
        view.showLoading("");
        model.getListData(pageNo, pageSize, docType, keyword, timeRange).enqueue(new Callback<ContractListEntity>() {

            @Override
            public void onResponse(Call<ContractListEntity> call, Response<ContractListEntity> response) {
                if (view == null) {
                    return;
                }
                view.stopLoading();
                if (response.code() == 200) {
                    ContractListEntity entity = response.body();
                    if (entity != null) {
                        if (entity.result_code == 0) {
                            if (entity.contractListBeans == null || entity.contractListBeans.isEmpty()) {
                                // An empty next page ends load more; an empty first page empties the list.
                                if (isLoadMore) {
                                    view.loadMoreOver();
                                } else if (entity.contractListBeans == null) {
                                    view.showEmpty();
                                } else {
                                    view.showDocListDate(entity, false);
                                }
                            } else {
                                // With isLoadMore false the view replaces its rows rather than
                                // appending; a first page shorter than pageSize does not end load
                                // more, only next pages are checked.
                                view.showDocListDate(entity, isLoadMore);
                                // A short next page is the last one.
                                if (isLoadMore && entity.contractListBeans.size() < Integer.parseInt(pageSize)) {
                                    view.loadMoreOver();
                                }
                            }
                        } else {
                            // Each failed next-page request signals loadMoreError before the tip
                            // so the footer can offer a retry; a failed first page only shows the
                            // tip.
                            if (isLoadMore) {
                                view.loadMoreError();
                            }
                            view.showErrorTip(entity.result_code, entity.result_msg);
                        }
                    } else {
                        if (isLoadMore) {
                            view.loadMoreError();
                        }
                        view.showErrorTip(response.code(), "返回对象为空");
                    }
                } else {
                    if (isLoadMore) {
                        view.loadMoreError();
                    }
                    view.showErrorTip(response.code(), "服务器响应失败");
                }
            }

            @Override
            public void onFailure(Call<ContractListEntity> call, Throwable t) {
                if (view == null) {
                    return;
                }
                view.stopLoading();
                if (isLoadMore) {
                    view.loadMoreError();
                }
                // Transport failures have no HTTP status, so every one reaches the view as code
                // 400.
                view.showErrorTip(400, "服务器响应失败");
            }
        });
    }

    @Override
    public void getContractDetail(String contractId) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(XQApplication.getAppContext().getResources().getString(R.string.no_network));
            return;
        }
        view.showLoading("");
        model.getContractDetail(contractId).enqueue(new Callback<ContractEntity>() {

            @Override
            public void onResponse(Call<ContractEntity> call, Response<ContractEntity> response) {
                if (view == null) {
                    return;
                }
                view.stopLoading();
                if (response.code() == 200) {
                    ContractEntity entity = response.body();
                    if (entity != null) {
                        if (entity.result_code == 0) {
                            // Only the nested contractBean goes to the view; the wrapper's result
                            // fields were used only for the checks above.
                            view.showContractDetail(entity.contractBean);
                        } else {
                            view.showErrorTip(entity.result_code, entity.result_msg);
                        }
                    } else {
                        view.showErrorTip(response.code(), "返回对象为空");
                    }
                } else {
                    view.showErrorTip(response.code(), "服务器响应失败");
                }
            }

            @Override
            public void onFailure(Call<ContractEntity> call, Throwable t) {
                if (view == null) {
                    return;
                }
                view.stopLoading();
                view.showErrorTip(400, "服务器响应失败");
            }
        });
    }

    @Override
    public void cancelContract(String contractId) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(XQApplication.getAppContext().getResources().getString(R.string.no_network));
            return;
        }
        view.showLoading("");
        // Success here is decided by result_code alone, so the base entity type is enough for the
        // body.
        model.cancelContract(contractId).enqueue(new Callback<BaseEntity>() {

            @Override
            public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {
                if (view == null) {
                    return;
                }
                view.stopLoading();
                if (response.code() == 200) {
                    BaseEntity entity = response.body();
                    if (entity != null) {
                        if (entity.result_code == 0) {
                            // The view is told only that the cancel succeeded; no updated contract
                            // comes back with it.
                            view.cancelContract();
                        } else {
                            view.showErrorTip(entity.result_code, entity.result_msg);
                        }
                    } else {
                        view.showErrorTip(response.code(), "返回对象为空");
                    }
                } else {
                    view.showErrorTip(response.code(), "服务器响应失败");
                }
            }

            @Override
            public void onFailure(Call<BaseEntity> call, Throwable t) {
                if (view == null) {
                    return;
                }
                view.stopLoading();
                view.showErrorTip(400, "服务器响应失败");
            }
        });
    }
}

/*
 * Searches, adds, deletes and updates the user's contacts through the model, one enqueued call per
 * method. Each method toasts and returns when offline, and each callback checks the view again
 * before using it. Search replies are ContactUsers with result_code and result_msg. Add, delete
 * and update reply with a UserBean whose resultCode and resultMessage fields carry the status.
 * Only getUserContacts shows and stops the loading state.
 */
package com.cysatec.kinggrid.presenter;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.XQApplication;
import com.cysatec.kinggrid.contract.UserContactContract;
import com.cysatec.kinggrid.entity.ContactUsers;
import com.cysatec.kinggrid.entity.UserBean;
import com.cysatec.kinggrid.utils.NetworkUtils;
import com.cysatec.kinggrid.utils.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserContactPresenter extends UserContactContract.BaseUserContactPresenter {
    @Override
    public void getUserContacts(String keyWord) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(XQApplication.getAppContext().getResources().getString(R.string.no_network));
            return;
        }
        view.showLoading("");
        model.getUserContacts(keyWord).enqueue(new Callback<ContactUsers>() {

            @Override
            public void onResponse(Call<ContactUsers> call, Response<ContactUsers> response) {
                if (view == null) {
                    return;
                }
                // Stopped first, so every later branch, including showEmpty, takes the view out of
                // its loading state.
                view.stopLoading();
                if (response.code() == 200) {
                    ContactUsers users = response.body();

                    if (users != null) {
                        if (users.result_code == 0) {
                            view.showUserContacts(users);
                        } else {
                            view.showErrorTip(users.result_code, users.result_msg);
                        }
                    } else {
                        // A 200 with no body is shown as an empty result, not an error, unlike the
                        // other three methods.
                        view.showEmpty();
                    }
                } else {
                    view.showErrorTip(response.code(), "服务器响应失败");
                }
            }

            @Override
            public void onFailure(Call<ContactUsers> call, Throwable t) {
                if (view == null) {
                    return;
                }
                view.stopLoading();
                // Transport failures have no HTTP status, so 400 is the code shown.
                view.showErrorTip(400, "服务器响应失败");
            }
        });
    }

    @Override
    public void addUserContact(UserBean user) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(XQApplication.getAppContext().getResources().getString(R.string.no_network));
            return;
        }

        model.addUserContact(user).enqueue(new Callback<UserBean>() {


            @Override
            public void onResponse(Call<UserBean> call, Response<UserBean> response) {
                if (view == null) {
                    return;
                }

                if (response.code() == 200) {
                    // This local shadows the parameter, so from here user is the reply body, not
                    // the contact that was sent.
                    UserBean user = response.body();

                    if (user != null) {
                        // resultCode 0 is success. Any other value is shown with the reply's own
                        // resultMessage.
                        if (user.resultCode == 0) {
                            view.addSuccess(user);
                        } else {
                            view.showErrorTip(user.resultCode, user.resultMessage);
                        }
                    } else {
                        // An empty 200 body is an error for add, delete and update, each with its
                        // own text.
                        view.showErrorTip(response.code(), "No added user info");
                    }
                } else {
                    view.showErrorTip(response.code(), "服务器响应失败");
                }
            }

            @Override
            public void onFailure(Call<UserBean> call, Throwable t) {
                if (view == null) {
                    return;
                }
                view.showErrorTip(400, "服务器响应失败");
            }
        });
    }

    @Override
    public void deleteUserContact(int id) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(XQApplication.getAppContext().getResources().getString(R.string.no_network));
            return;
        }

        model.deleteUserContact(id).enqueue(new Callback<UserBean>() {


            @Override
            public void onResponse(Call<UserBean> call, Response<UserBean> response) {
                if (view == null) {
                    return;
                }

                if (response.code() == 200) {
                    UserBean user = response.body();

                    if (user != null) {
                        if (user.resultCode == 0) {
                            view.deleteSuccess(user);
                        } else {
                            view.showErrorTip(user.resultCode, user.resultMessage);
                        }
                    } else {
                        view.showErrorTip(response.code(), "No delete user info");
                    }
                } else {
                    view.showErrorTip(response.code(), "服务器响应失败");
                }
            }

            @Override
            public void onFailure(Call<UserBean> call, Throwable t) {
                if (view == null) {
                    return;
                }
                view.showErrorTip(400, "服务器响应失败");
            }
        });
    }

    @Override
    public void updateUserContact(UserBean user) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(XQApplication.getAppContext().getResources().getString(R.string.no_network));
            return;
        }

        model.updateUserContact(user).enqueue(new Callback<UserBean>() {


            @Override
            public void onResponse(Call<UserBean> call, Response<UserBean> response) {
                if (view == null) {
                    return;
                }

                if (response.code() == 200) {
                    // Again shadows the user parameter with the reply body.
                    UserBean user = response.body();

                    if (user != null) {
                        if (user.resultCode == 0) {
                            view.updateSuccess(user);
                        } else {
                            view.showErrorTip(user.resultCode, user.resultMessage);
                        }
                    } else {
                        view.showErrorTip(response.code(), "No update user info");
                    }
                } else {
                    // Non-200 statuses report the HTTP status with the generic failure text.
                    view.showErrorTip(response.code(), "服务器响应失败");
                }
            }

            @Override
            public void onFailure(Call<UserBean> call, Throwable t) {
                if (view == null) {
                    return;
                }
                view.showErrorTip(400, "服务器响应失败");
            }
        });
    }
}

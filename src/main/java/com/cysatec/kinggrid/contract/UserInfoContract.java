package com.cysatec.kinggrid.contract;

import com.google.gson.JsonObject;
import com.cysatec.kinggrid.base.BaseModel;
import com.cysatec.kinggrid.base.BasePresenter;
import com.cysatec.kinggrid.base.BaseView;
import com.cysatec.kinggrid.entity.LoginEntity;

import retrofit2.Call;

/**
 * 用户信息相关的契约类
 */

public interface UserInfoContract {

    interface IUserInfoModel extends BaseModel {

        Call<LoginEntity> getUserInfo();

        /**
         * The avatar goes up as the image file at headPath; the view learns only success or failure
         * through uploadUserHeadResult.
         */
        Call<JsonObject> uploadUserHead(String headPath);
    }

    interface IUserInfoView extends BaseView {

        void showUserInfo(LoginEntity loginEntity);

        void uploadUserHeadResult(boolean isSuccess);
    }

    abstract class BaseUserInfoPresenter extends BasePresenter<IUserInfoView, IUserInfoModel> {

        /**
         * The user info it loads comes back as a LoginEntity through showUserInfo.
         */
        public abstract void getUserInfoRequest();

        public abstract void uploadUserHead(String headPath);
    }
}

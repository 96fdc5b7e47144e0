/*
 * Declares the registration roles. Unlike the other contracts with calls here, the model returns
 * plain values rather than Retrofit Calls: getIdenCode gives an IdenCodeEntity and registerAccount
 * returns nothing. The view is told only of success.
 */
package com.cysatec.kinggrid.contract;

import com.cysatec.kinggrid.base.BaseModel;
import com.cysatec.kinggrid.base.BasePresenter;
import com.cysatec.kinggrid.base.BaseView;
import com.cysatec.kinggrid.entity.IdenCodeEntity;

public interface RegisterContract {

    interface RegisterView extends BaseView {
        void registerSuc();
    }

    interface RegisterModel extends BaseModel {
        IdenCodeEntity getIdenCode(final String phoneNumber);

        void registerAccount(String phoneNumber, String idenCode, final String userName, final String userPWD);
    }

    abstract class IRegisterPresenter extends BasePresenter<RegisterView, RegisterModel> {

        public abstract void getIdenCode(String phoneNumber);

        public abstract void registerAccount(String phoneNumber, String idenCode, String userName, String userPWD);
    }
}

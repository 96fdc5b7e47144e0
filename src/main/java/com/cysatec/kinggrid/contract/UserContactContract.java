/*
 * Declares the address book roles. The presenter's four methods match the model's search, add,
 * delete and update calls one for one, each returned as a Retrofit Call. The view gets a
 * ContactUsers result for a keyword search, and a UserBean for each change.
 */
package com.cysatec.kinggrid.contract;

import com.cysatec.kinggrid.base.BaseModel;
import com.cysatec.kinggrid.base.BasePresenter;
import com.cysatec.kinggrid.base.BaseView;
import com.cysatec.kinggrid.entity.ContactUsers;
import com.cysatec.kinggrid.entity.UserBean;

import retrofit2.Call;

public interface UserContactContract {

    /**
     * 视图层
     */
    interface IUserContactView extends BaseView {

        //显示用户通讯录列表
        void showUserContacts(ContactUsers contactUsersList);

        //增加用户通讯录
        void addSuccess(UserBean user);

        //删除用户通讯录
        void deleteSuccess(UserBean user);

        //修改通讯录信息
        void updateSuccess(UserBean user);
    }

    /**
     * 模型层
     */
    interface IUserContactModel extends BaseModel {

        Call<ContactUsers> getUserContacts(String keyWord);

        Call<UserBean> addUserContact(UserBean user);

        /**
         * Delete is keyed by an int contact id rather than a whole UserBean, yet it still answers
         * with a UserBean, the type deleteSuccess takes.
         */
        Call<UserBean> deleteUserContact(int contactId);

        Call<UserBean> updateUserContact(UserBean user);
    }

    abstract class BaseUserContactPresenter extends BasePresenter<IUserContactView, IUserContactModel> {

        public abstract void getUserContacts(String keyWord);

        public abstract void addUserContact(UserBean user);

        public abstract void deleteUserContact(int contactId);

        public abstract void updateUserContact(UserBean user);
    }
}

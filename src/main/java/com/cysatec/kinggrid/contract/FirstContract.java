/*
 * Declares a minimal list screen. The model returns a Retrofit Call for a list of FirstEntity, the
 * presenter's request method takes no arguments, and the view receives the list.
 */
package com.cysatec.kinggrid.contract;

import com.cysatec.kinggrid.base.BaseModel;
import com.cysatec.kinggrid.base.BasePresenter;
import com.cysatec.kinggrid.base.BaseView;
import com.cysatec.kinggrid.entity.FirstEntity;

import java.util.List;

import retrofit2.Call;

public interface FirstContract {

    interface View extends BaseView{
        void showListData(List<FirstEntity> firstEntities);
    }

    interface Model extends BaseModel{
        Call<List<FirstEntity>> getListData();
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void getFirstListDataRequest();
    }
}

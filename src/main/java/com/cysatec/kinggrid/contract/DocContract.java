package com.cysatec.kinggrid.contract;

import com.cysatec.kinggrid.base.BaseModel;
import com.cysatec.kinggrid.base.BasePresenter;
import com.cysatec.kinggrid.base.BaseView;
import com.cysatec.kinggrid.entity.BaseEntity;
import com.cysatec.kinggrid.entity.ContractBean;
import com.cysatec.kinggrid.entity.ContractEntity;
import com.cysatec.kinggrid.entity.ContractListEntity;

import retrofit2.Call;

public interface DocContract {


    interface DocView extends BaseView {
        /**
         * The model's getListData takes no isLoadMore, so the presenter carries the flag from
         * getDocListDataRequest through to this callback.
         */
        void showDocListDate(ContractListEntity contractListEntity, boolean isLoadMore);

        void loadMoreOver();

        void loadMoreError();

        void showContractDetail(ContractBean contractEntity);

        void cancelContract();
    }

    abstract  class IDocPresenter extends BasePresenter<DocView, Model> {

        /**
         * Same filters as Model.getListData, all as strings including the page index, plus
         * isLoadMore.
         */
        public abstract void getDocListDataRequest(String pageNo, String pageSize, String docType, String keyword, String timeRange, boolean isLoadMore);

        public abstract void getContractDetail(String contractId);

        public abstract void cancelContract(String contractId);
    }


    /**
     * List, detail and cancel each return a Retrofit Call that does nothing until executed or
     * enqueued.
     */
    interface Model extends BaseModel {
        Call<ContractListEntity> getListData(String pageNo, String pageSize, String docType, String keyword, String timeRange);
        Call<ContractEntity> getContractDetail(String contractId);
        Call<BaseEntity> cancelContract(String contractId);
    }
}

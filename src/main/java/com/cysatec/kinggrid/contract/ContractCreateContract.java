/*
 * Declares the contract-creation roles. The model returns Retrofit Calls for uploading files by
 * path and for creating a contract from a JSON string, and the presenter's two request methods
 * mirror them. The view receives the uploaded-file entity and, after creation, a signing URL
 * together with an int type.
 */
package com.cysatec.kinggrid.contract;

import com.cysatec.kinggrid.base.BaseModel;
import com.cysatec.kinggrid.base.BasePresenter;
import com.cysatec.kinggrid.base.BaseView;
import com.cysatec.kinggrid.entity.ContractCreateBean;
import com.cysatec.kinggrid.entity.ContractCreateEntity;

import java.util.List;

import retrofit2.Call;

/**
 * 创建合同的接口类
 */

public interface ContractCreateContract {

    interface IContractView extends BaseView {

        //文件上传成功后显示文件信息
        void showContractEntity(ContractCreateEntity filesEntity);

        //创建合同后进行签章
        void showContractSignData(String signUrl, int type);
    }

    interface IContractModel extends BaseModel {

        //上传合同文件
        Call<ContractCreateEntity> uploadContractFile(List<String> filesPath);

        //创建合同
        Call<ContractCreateBean> createContract(String contractBeanJson);
    }

    abstract class IContractCreatePresenter extends BasePresenter<IContractView, IContractModel> {

        public abstract void uploadContractFileRequest(List<String> filesPath);

        public abstract void createContractRequest(String contractBeanJson);
    }
}

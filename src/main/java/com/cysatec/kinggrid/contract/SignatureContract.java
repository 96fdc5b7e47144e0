/*
 * Declares the signature management roles. The model wraps add, delete, list and set-default
 * requests in Retrofit Calls, and the presenter exposes one matching method for each. Add, delete
 * and set-default all answer with SignatureOperatorState, while listing returns a SignatureEntity.
 * The view receives either that list entity or the id of the signature the change affected.
 */
package com.cysatec.kinggrid.contract;

import com.cysatec.kinggrid.base.BaseModel;
import com.cysatec.kinggrid.base.BasePresenter;
import com.cysatec.kinggrid.base.BaseView;
import com.cysatec.kinggrid.entity.SignatureEntity;
import com.cysatec.kinggrid.entity.SignatureOperatorState;

import retrofit2.Call;

/**
 * 用户签名相关契约
 * (添加签名、删除签名、设置默认签名)
 */

public interface SignatureContract {

    interface ISignatureView extends BaseView {

        /**
         * Results reach the view as the seal id the server returns.
         */
        void addSignatureResult(String signatureId);

        /**
         * Takes the id as a String, the same type as the fileId that the model and presenter
         * delete by.
         */
        void deleteSignatureResult(String signatureId);

        //展示用户的签名列表信息
        void showSignatureList(SignatureEntity signatureEntity);

        void setDefaultSignatureResult(String signatureId);
    }

    interface ISignatureModel extends BaseModel {

        //添加签名信息至服务器
        Call<SignatureOperatorState> addSignature(String imagePath, String signatureName, float height, float width);

        //删除用户签名
        Call<SignatureOperatorState> deleteSignature(String fileId);

        //获取服务器端的用户签名列表
        Call<SignatureEntity> getAllSignature();

        //设置默认签名
        Call<SignatureOperatorState> setDefaultSignature(String fileId);
    }

    abstract class BaseSignaturePresenter extends BasePresenter<ISignatureView, ISignatureModel> {

        public abstract void getAllSignature();

        /**
         * Takes the same four arguments as the model's addSignature; the image is given by file
         * path and its size as float height and width.
         */
        public abstract void addSignature(String imagePath, String signatureName, float height, float width);

        public abstract void deleteSignature(String fileId);

        public abstract void setDefaultSignature(String fileId);
    }
}

/*
 * Declares the ID card recognition roles. The presenter takes a file path and the model returns
 * untyped Gson JSON in a Retrofit Call. The view, however, receives a typed IDCardData for the
 * card's front side.
 */
package com.cysatec.kinggrid.contract;

import com.google.gson.JsonObject;
import com.cysatec.kinggrid.base.BaseModel;
import com.cysatec.kinggrid.base.BasePresenter;
import com.cysatec.kinggrid.base.BaseView;
import com.cysatec.kinggrid.entity.IDCardData;

import retrofit2.Call;

/**
 * <p>身份证识别和解析功能契约类</p>
 */

public interface IdCardDataContract {

    /**
     * 视图层
     */
    interface IdCardView extends BaseView {
        void showIdCardData(IDCardData idCardFrontData);
    }

    /**
     * 模型层
     */
    interface IdCardModel extends BaseModel {
        /**
         * Takes the path of the image file, as the presenter is given it.
         */
        Call<JsonObject> getIdCardFrontData(String imagePath);
    }

    abstract class IdCardPresenter extends BasePresenter<IdCardView, IdCardModel> {
        public abstract void getIdCardBitmapRequest(String filePath);
    }
}

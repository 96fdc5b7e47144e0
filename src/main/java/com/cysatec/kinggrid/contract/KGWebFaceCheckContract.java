/*
 * Declares the web face check roles. The presenter can either submit or launch a check with a name
 * and ID number, and the model's only call, checkFace, returns raw JSON. The view receives either
 * a face-check URL or a status code with a message.
 */
package com.cysatec.kinggrid.contract;

import com.google.gson.JsonObject;
import com.cysatec.kinggrid.base.BaseModel;
import com.cysatec.kinggrid.base.BasePresenter;
import com.cysatec.kinggrid.base.BaseView;

import retrofit2.Call;

public interface KGWebFaceCheckContract {

    interface WebFaceCheckView extends BaseView {

        void getFaceCheckUrl(String url);

        void onSubmitResult(int faceStatus, String authMessage);
    }

    interface WebFaceCheckModel extends BaseModel {

        /**
         * Both presenter methods take the same name and ID number that checkFace sends.
         */
        Call<JsonObject> checkFace(String name, String id);
    }

    abstract class WebFaceCheckPresenter extends BasePresenter<WebFaceCheckView, WebFaceCheckModel> {
        public abstract void submitUserCertificationInfo(String name, String id);

        public abstract void launchFaceCheck(String name, String id);
    }
}

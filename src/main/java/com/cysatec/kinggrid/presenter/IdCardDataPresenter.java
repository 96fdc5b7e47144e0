/*
 * Sends an ID card image path to the model's front-side recognition call and turns the JSON reply
 * into an IDCardData for the view. getIdCardBitmapRequest checks the network, shows loading and
 * enqueues the call. Its callback tests the HTTP status, then the body's code, then hands the body
 * to parseBitmapIdCardData2, which returns null on any read failure, so the callback only tests
 * for null. The view and model fields come from the contract base class.
 */
package com.cysatec.kinggrid.presenter;

import android.util.Log;

import com.google.gson.JsonObject;
import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.XQApplication;
import com.cysatec.kinggrid.contract.IdCardDataContract;
import com.cysatec.kinggrid.entity.IDCardData;
import com.cysatec.kinggrid.utils.NetworkUtils;
import com.cysatec.kinggrid.utils.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IdCardDataPresenter extends IdCardDataContract.IdCardPresenter {
    /**
     * Returns at once, and the outcome reaches the view later through showIdCardData or
     * showErrorTip. With no network only a toast is shown, and the view never enters its loading
     * state.
     */
    @Override
    public void getIdCardBitmapRequest(final String imagePath) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(XQApplication.getAppContext().getResources().getString(R.string.no_network));
            return;
        }
        view.showLoading("");
        model.getIdCardFrontData(imagePath).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The reply arrives asynchronously, so the view is checked again here rather than
                // relied on from enqueue time.
                if (view == null) {
                    return;
                }
                view.stopLoading();
                // Only HTTP 200 is read. Any other status, e.g. 500, goes to showErrorTip with 500
                // as the code.
                if (response.code() == 200) {

                    JsonObject json = response.body();
                    view.stopLoading();
                    // A body without code is an error, as an empty body is for the other calls.
                    if (json == null || !json.has("code")) {
                        view.showErrorTip(response.code(), "返回对象为空");
                        return;
                    }
                    int code = json.get("code").getAsInt();
                    // This service marks success with code 1, while the result_code replies
                    // elsewhere in these presenters use 0.
                    if (code == 1) {
                        // This parser expects the "birth" and "idcard" keys inside "info"; without
                        // one of them the card is not read.
                        IDCardData idCardData = parseBitmapIdCardData2(json, imagePath);
                        if (idCardData != null) {
                            view.showIdCardData(idCardData);
                        } else {
                            view.showErrorTip(code, "身份证识别失败");
                        }
                    } else {
                        // msg is optional. The server's code is passed on as is, with a fallback
                        // text when msg is missing.
                        String msg = json.has("msg") ? json.get("msg").getAsString() : "服务器响应失败";
                        view.showErrorTip(code, msg);
                    }
                } else {
                    view.showErrorTip(response.code(), "服务器响应失败");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (view == null) {
                    return;
                }
                view.stopLoading();
                // Network and conversion errors carry no HTTP status, so 400 is passed as the
                // code.
                view.showErrorTip(400, "服务器响应失败");
            }

        });

    }

    /**
     * Copies the "info" object into an IDCardData marked as a front side. A missing or non-string
     * field throws inside the try. The exception is logged and null comes back.
     */
    public IDCardData parseBitmapIdCardData2(JsonObject bitmapData, String path) {
        IDCardData idCardData = null;
        try {
            idCardData = new IDCardData();
            // If info is absent this is null and the next line throws NullPointerException. If
            // info is not an object, getAsJsonObject throws ClassCastException. Both end in the
            // catch.
            JsonObject info = bitmapData.getAsJsonObject("info");
            String name = info.get("name").getAsString();
            idCardData.setNameStr(name);
            String gender = info.get("sex").getAsString();
            idCardData.setSexStr(gender);
            String nation = info.get("nation").getAsString();
            idCardData.setNationStr(nation);
            // The birth date is one string here, not split into year, month and day as in
            // parseBitmapIdCardData.
            String birth = info.get("birth").getAsString();
            idCardData.setBirthStr(birth);
            String address = info.get("address").getAsString();
            idCardData.setAddressStr(address);
            String cardNumber = info.get("idcard").getAsString();
            idCardData.setIDStr(cardNumber);
            Log.d("tbz", "parseBitmapIdCardData2 IDCardImgPath = " + path);
            idCardData.setIDCardImgPath(path);
            idCardData.setFront(true);
        } catch (Exception e) {
            Log.i("IdCardDataPresenter", "exception:" + e.getMessage());
            // The object was already built before the failing read, so it is cleared to keep a
            // half-filled card from reaching the view.
            idCardData = null;
        }
        return idCardData;
    }

    /**
     * Same contract as parseBitmapIdCardData2, but for a reply whose info holds the birth date as
     * separate year, month and day keys and the card number under number. Any missing key again
     * gives null.
     */
    public IDCardData parseBitmapIdCardData(JsonObject bitmapData, String path) {
        IDCardData idCardData = null;
        try {
            idCardData = new IDCardData();
            JsonObject info = bitmapData.getAsJsonObject("info");
            String name = info.get("name").getAsString();
            idCardData.setNameStr(name);
            String gender = info.get("sex").getAsString();
            idCardData.setSexStr(gender);
            String nation = info.get("nation").getAsString();
            idCardData.setNationStr(nation);
            String year = info.get("year").getAsString();
            idCardData.setYearStr(year);
            String month = info.get("month").getAsString();
            idCardData.setMonthStr(month);
            String day = info.get("day").getAsString();
            idCardData.setDayStr(day);
            String address = info.get("address").getAsString();
            idCardData.setAddressStr(address);
            String cardNumber = info.get("number").getAsString();
            idCardData.setIDStr(cardNumber);
            idCardData.setIDCardImgPath(path);
            idCardData.setFront(true);
        } catch (Exception e) {
            Log.i("IdCardDataPresenter", "exception:" + e.getMessage());
            idCardData = null;
        }
        return idCardData;
    }
}

/*
 * Runs the set-new-password step. initView reads the phone and code from the launching intent's
 * extras. Tapping tv_confirm validates the two password fields and calls resetPassword, whose
 * Retrofit callback reports through ResetPswHandler. The handler clears the submitting flag and
 * closes the progress dialog for every message; on success it finishes both this screen and
 * ForgetPwdActivity.
 */
package com.cysatec.kinggrid.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cysatec.kinggrid.ApiService;
import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.base.AppManagerHolder;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.entity.ResetPswEntity;
import com.cysatec.kinggrid.network.ApiClient;
import com.cysatec.kinggrid.utils.NetworkUtils;
import com.cysatec.kinggrid.utils.StringUtils;
import com.cysatec.kinggrid.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPSWActivity extends BaseMVPActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_psw)
    EditText etPsw;
    @BindView(R.id.edit_psw_agin)
    EditText editPswAgin;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    /**
     * Phone and code come from the "phone" and "Code" extras and are sent unchanged in the reset
     * request; they stay null when the activity starts without extras.
     */
    private String phone;
    private String verifyCode;
    /**
     * Posts to the looper that constructed the activity; 1 means success and -1 carries a message
     * to show. onDestroy sets it to null, and the callbacks check for that.
     */
    private ResetPswHandler handler = new ResetPswHandler(this);
    /**
     * Blocks a second reset request while one is in flight; resetPassword sets it and
     * ResetPswHandler clears it.
     */
    private boolean submitting = false;

    @Override
    public void initView() {
        tvTitle.setText(R.string.regset_psw);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            verifyCode = bundle.getString("Code");
            phone = bundle.getString("phone");
        }
    }

    @Override
    public void initPresenter() {

    }

    @OnClick({R.id.iv_back, R.id.tv_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                finish();
                break;
            case R.id.tv_confirm:
                String psw = etPsw.getText().toString();
                String pswAgin = editPswAgin.getText().toString();
                // Checks run in order and stop at the first failure: empty new password, empty
                // confirmation, StringUtils.pswLegal on the new password, then equality of the two
                // fields.
                if (psw == null || StringUtils.isEmpty(psw)) {
                    showShortToast("新密码为空");
                    return;
                }
                if (pswAgin == null || StringUtils.isEmpty(pswAgin)) {
                    showShortToast("确认密码不能为空");
                    return;
                }
                if (!StringUtils.pswLegal(psw)) {
                    showShortToast("密码的格式为6-16位数字和字母组合");
                    return;
                }
                // Only the new password goes through pswLegal; a confirmation that passes this
                // equality check holds the same text.
                if (!pswAgin.equals(psw)) {
                    showShortToast("两次输入的密码不一致");
                    return;
                }
                if (!submitting) {
                    resetPassword();
                }
                break;
        }
    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        // When offline, submitting stays false, so the user can tap again once connected.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(getResources().getString(R.string.no_network));
            return;
        }
        submitting = true;
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("signer_pwd", etPsw.getText().toString());
        paramsMap.put("signer_phone", phone);
        paramsMap.put("vericode", verifyCode);
        startProgressDialog();
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<ResetPswEntity> call = apiService.resetPswService(paramsMap);
        call.enqueue(new Callback<ResetPswEntity>() {
            @Override
            public void onResponse(Call<ResetPswEntity> call, Response<ResetPswEntity> response) {
                // HTTP 200 with result_code 0 posts 1. A 200 with another result_code posts -1
                // with the server's message. Any other HTTP status, or a transport failure, posts
                // -1 with a fixed failure text, putting the status or 400 in arg1. A 200 with an
                // empty body posts nothing.
                if (response.code() == 200) { // HTTP Code
                    ResetPswEntity pswEntity = response.body();// 服务器返回的数据实体类
                    if (pswEntity != null) {
                        if (pswEntity.result_code == 0) {
                            // 网络结果正常返回
                            if (handler != null) {
                                handler.sendEmptyMessage(1);
                            }
                        } else {
                            // 与服务器商定的异常代码
                            if (handler != null) {
                                Message message = Message.obtain();
                                message.what = -1;
                                message.arg1 = pswEntity.result_code;
                                message.obj = pswEntity.result_msg;
                                handler.sendMessage(message);
                            }
                        }
                    }
                } else {
                    // HTTP Code异常，服务器响应失败，服务器端返回异常状态码
                    if (handler != null) {
                        Message message = Message.obtain();
                        message.what = -1;
                        message.arg1 = response.code();
                        message.obj = "服务器响应失败";
                        handler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResetPswEntity> call, Throwable t) {
                // 连接异常 服务器响应失败
                if (handler != null) {
                    Message message = Message.obtain();
                    message.what = -1;
                    message.arg1 = 400;
                    message.obj = "服务器响应失败";
                    handler.sendMessage(message);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops queued messages and nulls the field so late callbacks do not post after the
            // screen is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reset_psw;
    }

    /**
     * Static and weakly referencing the activity, so pending messages do not keep it alive;
     * messages that arrive after it is collected are dropped.
     */
    private static class ResetPswHandler extends Handler {
        private final WeakReference<ResetPSWActivity> activityRef;

        public ResetPswHandler(ResetPSWActivity activity) {
            activityRef = new WeakReference<ResetPSWActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ResetPSWActivity activity = activityRef.get();
            if (activity != null) {
                // Reset before the switch, so every handled message, including an unknown what,
                // reopens submission and closes the dialog.
                activity.submitting = false;
                activity.stopProgressDialog();
                String errorMsg;
                switch (msg.what) {
                    case 1:
                        activity.finish();
                        // 退出之前的通过验证码找回密码页面
                        AppManagerHolder.getAppManager().finishActivity(ForgetPwdActivity.class);
                        break;
                    case -1:
                        errorMsg = (String) msg.obj;
                        ToastUtil.showShort(errorMsg);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

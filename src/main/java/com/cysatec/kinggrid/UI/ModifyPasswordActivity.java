/*
 * Lets the user change the account password. A submit tap checks the new password with
 * StringUtils.pswLegal and against the confirmation field, then resetPassword posts the old and
 * new passwords to the server. The Retrofit callback turns the reply into a Message for
 * ModifyPasswordHandler. The handler stops the progress dialog and either finishes with a success
 * toast or shows the error, sending the user to login for code 50003. onDestroy clears the handler
 * so late replies are dropped.
 */
package com.cysatec.kinggrid.UI;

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
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.entity.BaseEntity;
import com.cysatec.kinggrid.network.ApiClient;
import com.cysatec.kinggrid.utils.AppUtils;
import com.cysatec.kinggrid.utils.NetworkUtils;
import com.cysatec.kinggrid.utils.StringUtils;
import com.cysatec.kinggrid.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 修改密码页
 */

public class ModifyPasswordActivity extends BaseMVPActivity  {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.et_pre_password)
    EditText etPrePassword;
    @BindView(R.id.et_new_password)
    EditText etNewPassword;
    @BindView(R.id.et_confirm_new_password)
    EditText etConfirmNewPassword;
    @BindView(R.id.tv_submit_reset_password)
    TextView tvSubmitResetPassword;


    /**
     * Built during field initialisation, so its messages run on the main thread.
     */
    private ModifyPasswordHandler handler = new ModifyPasswordHandler(this);
    private boolean isSubmitting = false;

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        tvTitle.setText(getResources().getString(R.string.modify_password_title));

        // Keeps each password field on one line, scrolling sideways instead of wrapping long
        // input.
        etPrePassword.setHorizontallyScrolling(true);
        etNewPassword.setHorizontallyScrolling(true);
        etConfirmNewPassword.setHorizontallyScrolling(true);
    }

    @OnClick({R.id.iv_back, R.id.tv_submit_reset_password})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Hides the soft keyboard before finishing so it does not stay open over the
                // previous screen.
                InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
                if (manager != null) {
                    manager.hideSoftInputFromWindow(getWindow().getDecorView().
                            getWindowToken(), 0);
                }
                finish();
                break;
            case R.id.tv_submit_reset_password:
                //验证
                String prePassword = etPrePassword.getText().toString();
                String newPassword = etNewPassword.getText().toString();
                String confirmPassword = etConfirmNewPassword.getText().toString();

                // The new password must pass pswLegal first, then match the confirmation; the old
                // password is sent as entered, with no local check. Example: new "abc" with
                // confirmation "abd" gets past pswLegal only if it is legal, then stops at the
                // match test.
                if (!StringUtils.pswLegal(newPassword)) {
                    showLongToast(getResources().getString(R.string.psw_match));
                    return;
                }
                if (!confirmPassword.equals(newPassword)) {
                    showShortToast("两次输入的密码不一致");
                    return;
                }
                // Only the old password is passed; resetPassword reads the new one again from its
                // field.
                resetPassword(prePassword);
                break;
        }
    }

    private void resetPassword(String prePassword) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(getResources().getString(R.string.no_network));
            return;
        }
        // Started before the request; handleMessage stops it, so every reply path that sends a
        // message ends the dialog.
        startProgressDialog();
        isSubmitting = true;
        Map<String, Object> map = new HashMap<>();
        map.put("old_password", prePassword);
        map.put("new_password", etNewPassword.getText().toString());
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        apiService.updatePswService(map).enqueue(new Callback<BaseEntity>() {
            @Override
            public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {
                // Posts what 1 for result_code 0; otherwise what -1 with arg1 set to the server
                // code, the HTTP status, or 400 when the call itself fails.
                if (response.code() == 200) {
                    BaseEntity baseEntity = response.body();
                    if (baseEntity != null) {
                        if (baseEntity.result_code == 0) {
                            if (handler != null) {
                                handler.sendEmptyMessage(1);
                            }
                        } else {
                            if (handler != null) {
                                Message message = Message.obtain();
                                message.what = -1;
                                message.arg1 = baseEntity.result_code;
                                message.obj = baseEntity.result_msg;
                                handler.sendMessage(message);
                            }
                        }
                    }
                } else {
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
            public void onFailure(Call<BaseEntity> call, Throwable t) {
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
        if (handler!=null){
            // Clearing queued messages and the field keeps replies that arrive after destruction
            // away from the activity.
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
        super.onDestroy();
    }

    /**
     * Static and holding only a WeakReference, so a pending reply does not keep the finished
     * activity alive.
     */
    private static class ModifyPasswordHandler extends Handler{
        private final WeakReference<ModifyPasswordActivity> activityRef;
        public ModifyPasswordHandler(ModifyPasswordActivity activity){
            this.activityRef=new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ModifyPasswordActivity activity=activityRef.get();
            if (activity!=null){
                // Stopped before the switch so that every handled message closes the dialog,
                // whatever its outcome.
                activity.stopProgressDialog();
                switch (msg.what){
                    case 1:
                        activity.showShortToast(activity.getResources().getString(R.string.modify_success));
                        activity.finish();
                        break;
                    case -1:
                        int errorCode = msg.arg1;
                        String errorMsg = (String) msg.obj;
                        // 50003 opens LoginActivity, calls AppUtils.exitClearInfo and closes the
                        // screen instead of showing the server text.
                        if (errorCode == 50003) {
                            activity.startActivity(LoginActivity.class);
                            ToastUtil.showShort(activity.getResources().getString(R.string.logon_failure));
                            AppUtils.exitClearInfo();
                            activity.finish();
                        } else {
                            ToastUtil.showShort(errorMsg);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_password;
    }
}

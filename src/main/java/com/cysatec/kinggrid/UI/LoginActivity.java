/*
 * Runs the login screen, which signs a phone number in either with a password or with a
 * verification code sent to it. Clicks arrive at onViewClicked, which first checks the phone field
 * (not empty, exactly 11 characters) and then calls sendVerifyCode, loginByPassword or
 * loginByCode. Each of these enqueues an asynchronous Retrofit call whose callback puts the
 * outcome into a Message for LoginHandler. The handler holds the activity only weakly and does one
 * of three things: starts the resend countdown and saves the returned uuid, saves the user profile
 * and settings through SpUtils and opens MainActivity, or shows the error text. The flags
 * loggingIn and sendingCode skip new requests while one is pending, and loginByCode sends the uuid
 * saved after the last successful code request.
 */
package com.cysatec.kinggrid.UI;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cysatec.kinggrid.ApiService;
import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.entity.IdenCodeEntity;
import com.cysatec.kinggrid.entity.LoginEntity;
import com.cysatec.kinggrid.entity.UserInfoEntity;
import com.cysatec.kinggrid.network.ApiClient;
import com.cysatec.kinggrid.updataAppUtils.dialog.ConfirmDialog;
import com.cysatec.kinggrid.updataAppUtils.callback.ConfirmCallback;
import com.cysatec.kinggrid.utils.AppPaths;
import com.cysatec.kinggrid.utils.BitmapUtils;
import com.cysatec.kinggrid.utils.CountDownHelper;
import com.cysatec.kinggrid.utils.FileIoUtils;
import com.cysatec.kinggrid.utils.NetworkUtils;
import com.cysatec.kinggrid.utils.PermissionUtils;
import com.cysatec.kinggrid.utils.SpUtils;
import com.cysatec.kinggrid.utils.StringUtils;
import com.cysatec.kinggrid.utils.ToastUtil;
import com.cysatec.kinggrid.widget.EditTextWithDel;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseMVPActivity {

    @BindView(R.id.iv)
    ImageView iv;
    @BindView(R.id.et_user)
    EditTextWithDel etUser;
    @BindView(R.id.et_psw)
    EditTextWithDel etPsw;
    @BindView(R.id.tv_forget_psw)
    TextView tvForgetPsw;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    @BindView(R.id.iv_pwd_show)
    ImageView ivPwd;
    @BindView(R.id.ll_password_login)
    LinearLayout llPasswordLogin;
    @BindView(R.id.ll_verify_code_login)
    LinearLayout llVerifyCodeLogin;
    @BindView(R.id.et_verify_code)
    EditTextWithDel etVerifyCode;
    @BindView(R.id.tv_send_code)
    TextView tvSendCode;
    @BindView(R.id.tv_change_login_state)
    TextView tvChangeLoginState;


    /**
     * Created by handler case 2 after a code is sent and null before that, which is why the text
     * watcher checks it before calling reset.
     */
    private CountDownHelper countDown;
    /**
     * Requested together under request code 12; onRequestPermissionsResult reads grantResults by
     * position 0, 1 and 2 in this same order.
     */
    private String[] permissions = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Set to true just before a login request is enqueued and back to false in both callbacks;
     * while it is true, onViewClicked starts no second login.
     */
    private boolean loggingIn = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        // Only asks for permissions here; a denial is handled later in onRequestPermissionsResult.
        checkAllPermissions();
        // Fills in the phone saved under "user_phone" by handler case 1 after an earlier login,
        // with the cursor placed after the last digit.
        String phone = SpUtils.getValue("user_phone", "");
        if (!StringUtils.isEmpty(phone)) {
            etUser.setText(phone);
            etUser.setSelection(phone.length());
        }
        // Tapping the phone field's delete control also empties the password.
        etUser.setOnClickDeleteListener(new EditTextWithDel.OnClickDeleteListener() {
            @Override
            public void onClickDelete() {
                etPsw.setText("");
            }
        });
        etUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Once the phone field is emptied, the countdown from the last code request is
                // reset, if one exists.
                if (StringUtils.isEmpty(editable.toString())) {
                    if (countDown != null) {
                        countDown.reset();
                    }
                }
            }
        });
        // The tag stores password visibility as a Boolean and starts at false (hidden); the
        // iv_pwd_show case unboxes it, so it has to be set before any click.
        ivPwd.setTag(false);

    }

    @Override
    public void initPresenter() {

    }

    public void checkAllPermissions() {
        // Requests all three only when PermissionUtils reports they are not all granted; the
        // answer comes back in onRequestPermissionsResult with code 12.
        boolean flag = PermissionUtils.isPermissionGranted(permissions);
        if (!flag) {
            ActivityCompat.requestPermissions(this, permissions, 12);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial of any of the three opens a confirm dialog; for example, grantResults {GRANTED,
        // DENIED, GRANTED} shows it.
        if (requestCode == 12 && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_DENIED ||
                grantResults[1] == PackageManager.PERMISSION_DENIED ||
                grantResults[2] == PackageManager.PERMISSION_DENIED)) {
            new ConfirmDialog(LoginActivity.this, new ConfirmCallback() {
                @Override
                public void callback(int position) {
                    // Only choice 1 does something: it opens this app's system details page, where
                    // permissions can be granted; other choices just close the dialog.
                    if (position == 1) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                }
            }).setContent(getResources().getString(R.string.no_permission)).show();
        }
    }


    /**
     * One handler serves six views and dispatches on the clicked view's id.
     */
    @OnClick({R.id.tv_register, R.id.tv_forget_psw, R.id.iv_pwd_show, R.id.tv_login, R.id.tv_send_code, R.id.tv_change_login_state})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_register:
                startActivity(RegisterActivity.class);
                break;
            case R.id.tv_forget_psw:
                startActivity(ForgetPwdActivity.class);
                break;
            case R.id.iv_pwd_show:
                // The tag flips the state: false switches to plain text with the show icon and
                // stores true, and true masks the text again and stores false.
                Boolean tag = (Boolean) ivPwd.getTag();
                if (!tag) {
                    etPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivPwd.setTag(true);
                    ivPwd.setImageResource(R.mipmap.ic_show_pwd);
                } else {
                    etPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivPwd.setTag(false);
                    ivPwd.setImageResource(R.mipmap.ic_hind_pwd);
                }
                // Puts the cursor back at the end of the password after the switch.
                etPsw.setSelection(etPsw.getText().length());
                break;
            case R.id.tv_change_login_state:
                // The label always names the other mode, the one a tap would switch to; exactly
                // one of the two panels is visible afterwards.
                if (passwordLoginMode) {
                    passwordLoginMode = false;
                    tvChangeLoginState.setText(getResources().getString(R.string.password_login));
                    llPasswordLogin.setVisibility(View.GONE);
                    llVerifyCodeLogin.setVisibility(View.VISIBLE);
                } else {
                    passwordLoginMode = true;
                    tvChangeLoginState.setText(getResources().getString(R.string.verify_code_login));
                    llPasswordLogin.setVisibility(View.VISIBLE);
                    llVerifyCodeLogin.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_login:
                // Only the length is checked, not the digits: a 10-character entry such as
                // "1380013800" gets the userphone_error toast.
                String phone = etUser.getText().toString();
                if (StringUtils.isEmpty(phone)) {
                    showLongToast(getResources().getString(R.string.userphone_not_null));
                    return;
                }
                if (phone.length() != 11) {
                    showLongToast(getResources().getString(R.string.userphone_error));
                    return;
                }
                // The mode decides which field is checked and which request is sent; while
                // loggingIn is true, a tap does nothing and shows no message.
                if (passwordLoginMode) {
                    String psw = etPsw.getText().toString();
                    if (StringUtils.isEmpty(psw)) {
                        showLongToast(getResources().getString(R.string.psw_not_null));
                        return;
                    }
                    if (!loggingIn) {
                        loginByPassword(phone, psw);
                    }
                } else {
                    String code = etVerifyCode.getText().toString();
                    if (StringUtils.isEmpty(code)) {
                        showLongToast(getResources().getString(R.string.code_not_null));
                        return;
                    }
                    if (!loggingIn){
                        loginByCode(phone, code);
                    }

                }
                break;
            case R.id.tv_send_code:
                // The same phone checks as for login, shown through ToastUtil; focus moves to the
                // code field before the request is sent.
                if (StringUtils.isEmpty(etUser.getText().toString())) {
                    ToastUtil.showShort(getResources().getString(R.string.userphone_not_null));
                    return;
                }
                if (etUser.getText().toString().length() != 11) {
                    ToastUtil.showShort(getResources().getString(R.string.userphone_error));
                    return;
                }
                etVerifyCode.requestFocus();
                sendVerifyCode();
                break;
        }
    }

    /**
     * Starts in password mode and changes only through tv_change_login_state.
     */
    private boolean passwordLoginMode = true;
    /**
     * True from the moment the request is enqueued until either callback runs; while it is true,
     * sendVerifyCode returns without a message.
     */
    private boolean sendingCode = false;

    /**
     * Asks the server for a verification code for the phone field. The result goes to the handler:
     * what 2 with the body when result_code is 0, otherwise what -1 with the server's code and
     * message, the HTTP status for a non-200 answer, or 400 when the call fails.
     */
    private void sendVerifyCode() {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(getResources().getString(R.string.no_network));
            return;
        }
        if (sendingCode){
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("signer_phone", etUser.getText().toString());
        // A new random uuid is sent each time; handler case 2 stores the uuid from the response
        // body, not this value.
        params.put("uuid", UUID.randomUUID().toString());
        params.put("type", "1");
        // Set only after the network check and the pending-request check pass, so the early
        // returns leave it false.
        sendingCode = true;
        Call<IdenCodeEntity> call = ApiClient.getRetrofit().create(ApiService.class).getCheckUserIdenCodeCall(params);
        call.enqueue(new Callback<IdenCodeEntity>() {
            @Override
            public void onResponse(Call<IdenCodeEntity> call, Response<IdenCodeEntity> response) {
                sendingCode = false;
                // Only HTTP 200 is parsed; a 200 answer with an empty body returns without posting
                // anything, so the user sees no message.
                if (response.code() == 200) {
                    IdenCodeEntity body = response.body();
                    if (body == null) {
                        return;
                    }
                    if (body != null && body.result_code == 0) {
                        // onDestroy sets handler to null, so results that arrive after the
                        // activity is destroyed are dropped here.
                        if (handler != null) {
                            Message msg = Message.obtain();
                            msg.what = 2;
                            msg.obj = body;
                            handler.sendMessage(msg);
                        }
                    } else {
                        if (handler != null) {
                            Message msg = Message.obtain();
                            msg.what = -1;
                            // arg1 carries the server result code, but handler case -1 only shows
                            // msg.obj.
                            msg.arg1 = body.result_code;
                            msg.obj = body.result_msg;
                            handler.sendMessage(msg);
                        }

                    }

                } else {
                    if (handler != null) {
                        Message msg = Message.obtain();
                        msg.what = -1;
                        msg.arg1 = response.code();
                        msg.obj = "服务器响应失败";
                        handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<IdenCodeEntity> call, Throwable t) {
                sendingCode = false;
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = -1;
                    // 400 stands in for a transport failure with no HTTP status; case -1 does not
                    // read it.
                    msg.arg1 = 400;
                    msg.obj = "服务器响应失败";
                    handler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * Signs in with the phone, the code typed in, and the uuid stored by handler case 2, or "" if
     * none was stored. On success it posts what 1 with the LoginEntity, and errors are mapped as
     * in sendVerifyCode.
     */
    private void loginByCode(String userPhone, String verifyCode) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(getResources().getString(R.string.no_network));
            return;
        }
        // Set after the network check, so a missing network leaves the flag false and the user can
        // try again.
        loggingIn = true;
        // Handler cases 1 and -1, or an empty answer, dismiss this dialog.
        startProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("login_phone", userPhone);
        params.put("vericode", verifyCode);
        params.put("uuid", SpUtils.getValue("UUID", ""));
        Call<LoginEntity> call = ApiClient.getRetrofit().create(ApiService.class).loginServiceByCode(params);
        call.enqueue(new Callback<LoginEntity>() {
            @Override
            public void onResponse(Call<LoginEntity> call, Response<LoginEntity> response) {
                // Cleared before the response is inspected, so any outcome allows a new attempt.
                loggingIn = false;
                if (response.code() == 200) {
                    LoginEntity body = response.body();
                    // No message is posted for an empty body, so the dialog has to be closed here.
                    if (body == null) {
                        stopProgressDialog();
                        return;
                    }
                    if (body.result_code == 0) {
                        if (handler != null) {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = body;
                            handler.sendMessage(msg);
                        }
                    } else {
                        if (handler != null) {
                            Message msg = Message.obtain();
                            msg.what = -1;
                            msg.arg1 = body.result_code;
                            msg.obj = body.result_msg;
                            handler.sendMessage(msg);
                        }
                    }

                } else {
                    if (handler != null) {
                        Message msg = Message.obtain();
                        msg.what = -1;
                        msg.arg1 = response.code();
                        msg.obj = "服务器响应失败";
                        handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginEntity> call, Throwable t) {
                loggingIn = false;
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = -1;
                    msg.arg1 = 400;
                    msg.obj = "服务器响应失败";
                    handler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * Follows the same flow as loginByCode, but sends the phone and password to loginService
     * without a uuid.
     */
    private void loginByPassword(String userPhone, String psw) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(getResources().getString(R.string.no_network));
            return;
        }
        loggingIn = true;
        startProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("login_phone", userPhone);
        params.put("login_pwd", psw);
        Call<LoginEntity> call = ApiClient.getRetrofit().create(ApiService.class).loginService(params);
        call.enqueue(new Callback<LoginEntity>() {
            @Override
            public void onResponse(Call<LoginEntity> call, Response<LoginEntity> response) {
                loggingIn = false;
                if (response.code() == 200) {
                    LoginEntity body = response.body();
                    if (body == null) {
                        stopProgressDialog();
                        return;
                    }
                    if (body.result_code == 0) {
                        if (handler != null) {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = body;
                            handler.sendMessage(msg);
                        }
                    } else {
                        if (handler != null) {
                            Message msg = Message.obtain();
                            msg.what = -1;
                            msg.arg1 = body.result_code;
                            msg.obj = body.result_msg;
                            handler.sendMessage(msg);
                        }
                    }

                } else {
                    if (handler != null) {
                        Message msg = Message.obtain();
                        msg.what = -1;
                        msg.arg1 = response.code();
                        msg.obj = "服务器响应失败";
                        handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginEntity> call, Throwable t) {
                loggingIn = false;
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = -1;
                    msg.arg1 = 400;
                    msg.obj = "服务器响应失败";
                    handler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * Created when the activity is constructed and set to null in onDestroy; every network
     * callback checks it before posting.
     */
    @SuppressLint("HandlerLeak")
    private LoginHandler handler = new LoginHandler(this);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back hides the keyboard and then ends the whole process with System.exit(0) rather than
        // finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(getWindow().getDecorView()
                        .getWindowToken(), 0);
            System.exit(0);
        }
        // Returning false leaves every other key to default handling.
        return false;
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Clears queued messages before the field is set to null, so nothing already posted
            // reaches a destroyed activity.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    // Message codes: 1 = login succeeded, 2 = verify code sent, -1 = error
    public static class LoginHandler extends Handler {

        /**
         * The weak reference means a pending message does not keep the activity in memory;
         * handleMessage drops any message once it is cleared.
         */
        private final WeakReference<LoginActivity> activityRef;

        public LoginHandler(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    LoginEntity loginEntity = (LoginEntity) msg.obj;
                    activity.stopProgressDialog();
                    ToastUtil.showShort(activity.getResources().getString(R.string.login_success));
                    // MainActivity is started and this activity is finished even when userInfo is
                    // null; in that case nothing is saved.
                    activity.startActivity(MainActivity.class);
                    UserInfoEntity userInfo = loginEntity.userInfo;
                    if (userInfo != null) {
                        // Each switch becomes a boolean: 0 gives false and any other value gives
                        // true, so getSignTypeSwitch() returning 2 stores true.
                        SpUtils.putValue("openLivenessSign", userInfo.signSetting.getSignTypeSwitch() == 0 ? false : true);
                        SpUtils.putValue("openCopyNotice", userInfo.signSetting.getCopyNoticeSwitch() == 0 ? false : true);
                        SpUtils.putValue("openSignNotice", userInfo.signSetting.getSignNoticeSwitch() == 0 ? false : true);
                        SpUtils.putValue("openSignFinishNotice", userInfo.signSetting.getSignFinishSwitch() == 0 ? false : true);

                        SpUtils.putValue("user_name", userInfo.userName);
                        // The stored phone is the one initView fills in on the next launch.
                        SpUtils.putValue("user_phone", userInfo.phone);
                        SpUtils.putValue("user_token", userInfo.userToken);
                        try {
                            // The avatar arrives as a Base64 string, is decoded to a bitmap, and
                            // is saved as userHead.png in the photo directory, with its path
                            // stored as "user_header". An IOException is only logged, and the
                            // login still completes.
                            if (!StringUtils.isEmpty(userInfo.userImage)) {
                                File file = BitmapUtils.saveFile(FileIoUtils.Base64StringToBitmap(userInfo.userImage),
                                        AppPaths.getDirPhotoPath(), "userHead.png");
                                SpUtils.putValue("user_header", file.getPath());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        String certification = userInfo.realAuthState;

                        // Certification is true only when realAuthState is exactly "1"; null,
                        // empty or any other value stores false.
                        if (!StringUtils.isEmpty(certification) && "1".equals(certification)) {
                            SpUtils.putValue("certification", true);
                        } else {
                            SpUtils.putValue("certification", false);
                        }
                    }
                    activity.finish();
                    break;
                case -1:
                    // Shows the text in msg.obj and closes the progress dialog; arg1 is not used.
                    ToastUtil.showShort((String) msg.obj);
                    activity.stopProgressDialog();
                    break;
                case 2:
                    // Starts a 60,000 ms (60 s) countdown on the send-code button and keeps it in
                    // countDown, so emptying the phone field can reset it.
                    activity.countDown = new CountDownHelper(activity.tvSendCode).setCountDownMillis(60000).
                            setCountDownColor(android.R.color.black, android.R.color.black).start();
                    // Saves the uuid from the response; loginByCode reads it back under the same
                    // "UUID" key.
                    SpUtils.putValue("UUID", ((IdenCodeEntity) msg.obj).uuid);
                    break;
            }
        }
    }
}

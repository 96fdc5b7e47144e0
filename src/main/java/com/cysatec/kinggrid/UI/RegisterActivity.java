/*
 * Runs the sign-up screen. The user first requests a verification code, then submits a name,
 * phone, code and password to create an account. Clicks arrive in onViewClicked, which validates
 * the input and starts one of two Retrofit calls. Each callback turns its outcome into a Message
 * for RegisterHandler, which updates the UI on the looper that built the activity. The code
 * request's success handler stores the server's uuid, which register later sends, and the
 * registering flag blocks a second submit while one is in flight.
 */
package com.cysatec.kinggrid.UI;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cysatec.kinggrid.ApiService;
import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.entity.IdenCodeEntity;
import com.cysatec.kinggrid.entity.RegisterEntity;
import com.cysatec.kinggrid.network.ApiClient;
import com.cysatec.kinggrid.utils.CountDownHelper;
import com.cysatec.kinggrid.utils.NetworkUtils;
import com.cysatec.kinggrid.utils.SpUtils;
import com.cysatec.kinggrid.utils.StringUtils;
import com.cysatec.kinggrid.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseMVPActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_tel_num)
    EditText etTelNum;
    @BindView(R.id.edit_code)
    EditText editCode;
    @BindView(R.id.tv_sent_code)
    TextView tvSentCode;
    @BindView(R.id.et_psw)
    EditText etPsw;
    @BindView(R.id.tcv_register)
    TextView tvUserPact;
    @BindView(R.id.tcv_register_two)
    TextView tvUserPactTwo;
    @BindView(R.id.tcv_register_three)
    TextView tvUserPactThree;
    @BindView(R.id.cb_user_pact)
    CheckBox cbUserPact;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @BindView(R.id.iv_pwd_show)
    ImageView ivPwdShow;

    /**
     * Created along with the activity, so it posts to the main looper. The what codes are 1 and -1
     * for the verification-code call and 2 and -2 for registration. onDestroy sets it to null, and
     * every callback checks for that before posting.
     */
    private RegisterHandler handler = new RegisterHandler(this);

    @Override
    public void initView() {
        tvTitle.setText(R.string.regsiter_title);
        // The tag records whether the password is visible; setting it here keeps the Boolean cast
        // in the iv_pwd_show branch from unboxing null on the first tap.
        ivPwdShow.setTag(false);
    }

    @Override
    public void initPresenter() {

    }

    @OnClick({R.id.iv_back, R.id.tv_sent_code, R.id.tcv_register, R.id.tcv_register_two, R.id.tcv_register_three, R.id.tv_register, R.id.iv_pwd_show})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Hides the soft keyboard before closing so it does not stay up over the previous
                // screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                finish();
                break;
            case R.id.tv_sent_code:
                if (etTelNum.getText() == null || StringUtils.isEmpty(etTelNum.getText().toString())) {
                    ToastUtil.showShort(getResources().getString(R.string.userphone_not_null));
                    return;
                }
                // Only the length is checked here, so an entry of 10 or 12 characters is rejected
                // and no request is sent.
                if (etTelNum.getText().toString().length() != 11) {
                    ToastUtil.showShort(getResources().getString(R.string.userphone_error));
                    return;
                }
                //获取焦点
                editCode.requestFocus();
                // Focus has already moved to the code field so the user can type the code once it
                // arrives; sendVerifyCode does its own network check and may return without
                // sending anything.
                sendVerifyCode();
                break;
            case R.id.tcv_register:
                // Each agreement link opens WebViewActivity with a page address under "web_url"
                // and an integer under "signWebSort"; the three branches differ only in those two
                // extras.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("web_url", "https://www.signportal.example/userPrivate");
                intent.putExtra("signWebSort", 4);
                startActivity(intent);
                break;
            case R.id.tcv_register_two:
                Intent pactIntent = new Intent(this, WebViewActivity.class);
                pactIntent.putExtra("web_url", "https://www.signportal.example/userPact");
                pactIntent.putExtra("signWebSort", 1);
                startActivity(pactIntent);
                break;
            case R.id.tcv_register_three:
                Intent caPactIntent = new Intent(this, WebViewActivity.class);
                caPactIntent.putExtra("web_url", "https://www.signportal.example/CAPact");
                caPactIntent.putExtra("signWebSort", 5);
                startActivity(caPactIntent);
                break;
            case R.id.tv_register:
                String userName = etName.getText().toString();
                String phone = etTelNum.getText().toString();
                String verifyCode = editCode.getText().toString();
                String password = etPsw.getText().toString();
                boolean userPact = cbUserPact.isChecked();
                //验证数据
                if (validateInputs(userName, phone, verifyCode, password)) {
                    if (!userPact) {
                        showLongToast(getResources().getString(R.string.check_user_pact));
                        return;
                    }
                    // Ignores the tap while a registration request is outstanding; RegisterHandler
                    // clears the flag on both its success and failure messages.
                    if (!registering) {
                        register(phone, userName, password, verifyCode);
                    }
                }
                break;
            case R.id.iv_pwd_show:
                // Chooses plain or masked text from the current tag, then flips the tag and the
                // icon to match.
                if (!(boolean) ivPwdShow.getTag()) {
                    //显示密码
                    etPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivPwdShow.setTag(true);
                    ivPwdShow.setImageResource(R.mipmap.ic_show_pwd);
                } else {
                    //隐藏密码
                    etPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivPwdShow.setTag(false);
                    ivPwdShow.setImageResource(R.mipmap.ic_hind_pwd);
                }
                // Changing the transformation method can move the cursor, so it is put back after
                // the last character.
                etPsw.setSelection(etPsw.getText().length());
                break;
            default:
                break;
        }
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        // When offline, only a toast is shown: no request is made and no countdown starts.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(getResources().getString(R.string.no_network));
            return;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("signer_phone", etTelNum.getText().toString());
        // Each code request sends a fresh random uuid; what gets saved and later sent at
        // registration is the uuid in the server's success body.
        paramsMap.put("uuid", UUID.randomUUID().toString());
        paramsMap.put("type", "2");
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<IdenCodeEntity> call = apiService.getCheckUserIdenCodeCall(paramsMap);
        call.enqueue(new Callback<IdenCodeEntity>() {
            @Override
            public void onResponse(Call<IdenCodeEntity> call, Response<IdenCodeEntity> response) {
                // Three outcomes: HTTP 200 with result_code 0 posts what=1 carrying the entity;
                // 200 with any other result_code posts what=-1 with the server's message; any
                // other HTTP status posts what=-1 with a fixed failure text. A 200 with an empty
                // body posts nothing.
                if (response.code() == 200) { // HTTP Code
                    IdenCodeEntity idenCodeEntity = response.body();// 服务器返回的数据实体类
                    if (idenCodeEntity != null) {
                        if (idenCodeEntity.result_code == 0) {
                            // 网络结果正常返回
                            if (handler != null) {
                                Message message = Message.obtain();
                                message.what = 1;
                                message.obj = idenCodeEntity;
                                handler.sendMessage(message);
                            }
                        } else {
                            // 与服务器商定的异常代码
                            if (handler != null) {
                                Message message = Message.obtain();
                                message.what = -1;
                                message.arg1 = idenCodeEntity.result_code;
                                message.obj = idenCodeEntity.result_msg;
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
            public void onFailure(Call<IdenCodeEntity> call, Throwable t) {
                // 连接异常 服务器响应失败
                if (handler != null) {
                    Message message = Message.obtain();
                    message.what = -1;
                    // Transport failures reuse the what=-1 path with 400 in arg1, so the user sees
                    // the same fixed failure text as for a bad HTTP status.
                    message.arg1 = 400;
                    message.obj = "服务器响应失败";
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * True from the moment a registration request is built until RegisterHandler receives what=2
     * or -2; only the tv_register branch reads it.
     */
    private boolean registering = false;

    /**
     * 注册
     *
     * @param phone    注册手机号码
     * @param userName 用户名
     * @param password 密码
     * @param code     验证码
     */
    private void register(final String phone, final String userName, final String password, String code) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(getResources().getString(R.string.no_network));
            return;
        }
        // Set only after the network check, so an offline tap leaves the flag false and the user
        // can try again.
        registering = true;
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("signer_phone", phone);
        paramsMap.put("signer_name", userName);
        paramsMap.put("signer_pwd", password);
        // Reads the uuid RegisterHandler saved after the last successful code request, so the
        // value sent here is the server's, not the random one generated in sendVerifyCode.
        paramsMap.put("uuid", SpUtils.getValue("UUID", ""));
        paramsMap.put("vericode", code);
        paramsMap.put("platform", 3);

        // This progress dialog is closed only by RegisterHandler's what=2 and what=-2 cases.
        startProgressDialog();
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<RegisterEntity> call = apiService.registerCall(paramsMap);
        call.enqueue(new Callback<RegisterEntity>() {
            @Override
            public void onResponse(Call<RegisterEntity> call, Response<RegisterEntity> response) {
                // Follows the same branching as sendVerifyCode but uses 2 for success and -2 for
                // errors, so the handler knows to stop the dialog and clear registering.
                if (response.code() == 200) { // HTTP Code
                    RegisterEntity registerEntity = response.body();// 服务器返回的数据实体类
                    if (registerEntity != null) {
                        if (registerEntity.result_code == 0) {
                            // 网络结果正常返回
                            if (handler != null) {
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            // 与服务器商定的异常代码
                            if (handler != null) {
                                Message message = Message.obtain();
                                message.what = -2;
                                message.arg1 = registerEntity.result_code;
                                message.obj = registerEntity.result_msg;
                                handler.sendMessage(message);
                            }
                        }
                    }
                } else {
                    // HTTP Code异常，服务器响应失败，服务器端返回异常状态码
                    if (handler != null) {
                        Message message = Message.obtain();
                        message.what = -2;
                        message.arg1 = response.code();
                        message.obj = "服务器响应失败";
                        handler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onFailure(Call<RegisterEntity> call, Throwable t) {
                // 连接异常 服务器响应失败
                if (handler != null) {
                    Message message = Message.obtain();
                    message.what = -2;
                    message.arg1 = 400;
                    message.obj = "服务器响应失败";
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 验证输入内容
     *
     * @param userName   用户名
     * @param telNum     手机号
     * @param verifyCode 验证码
     * @param password   密码
     * @return true 验证通过，false没通过
     */
    private boolean validateInputs(String userName, String telNum, String verifyCode, String password) {
        // Checks run in order and stop at the first failure, each showing its own message: empty
        // name, name over 15 characters (16 fails, 15 passes), empty phone, empty code, empty
        // password, then StringUtils.pswLegal. Phone length is checked only in the send-code
        // branch.
        boolean flag = false;
        if (userName == null || StringUtils.isEmpty(userName)) {
            showLongToast(getResources().getString(R.string.username_not_null));
        } else if (userName.length() > 15) {
            ToastUtil.showShort(getResources().getString(R.string.username_to_long));
        } else if (telNum == null || StringUtils.isEmpty(telNum)) {
            showLongToast(getResources().getString(R.string.userphone_not_null));
        } else if (verifyCode == null || StringUtils.isEmpty(verifyCode)) {
            showLongToast(getResources().getString(R.string.code_not_null));
        } else if (password == null || StringUtils.isEmpty(password)) {
            showLongToast(getResources().getString(R.string.psw_not_null));
        } else if (!StringUtils.pswLegal(password)) {
            showLongToast(getResources().getString(R.string.psw_match));
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Passing null removes every pending message, and nulling the field makes in-flight
            // Retrofit callbacks skip posting once the screen is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    /**
     * Static, and holds the activity only through a WeakReference, so queued messages do not keep
     * a finished activity alive; once the activity has been collected, messages are ignored.
     */
    private static class RegisterHandler extends Handler {
        private final WeakReference<RegisterActivity> activityRef;

        public RegisterHandler(RegisterActivity activity) {
            activityRef = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RegisterActivity activity = activityRef.get();
            if (activity != null) {
                String errorMsg;
                switch (msg.what) {
                    case 1:
                        // On success, the server's uuid is saved for register, and a countdown of
                        // 60 * 1000 ms starts on the send-code button with both color arguments
                        // set to white. Each later successful code request overwrites the saved
                        // uuid.
                        IdenCodeEntity entity = (IdenCodeEntity) msg.obj;
                        // 保存UUID
                        SpUtils.putValue("UUID", entity.uuid);
                        // 发送验证码间隔为1分钟
                        new CountDownHelper(activity.tvSentCode)
                                .setCountDownMillis(60 * 1000L)
                                .setCountDownColor(android.R.color.white, android.R.color.white)
                                .start();
                        break;
                    case -1:
                        errorMsg = (String) msg.obj;
                        ToastUtil.showShort(errorMsg);
                        break;
                    case 2:
                        // Success and failure both close the dialog and clear registering first,
                        // so a later tap can submit again.
                        activity.stopProgressDialog();
                        activity.registering = false;
                        // Phone and name are read from the fields when the reply is handled, not
                        // taken from the values that were sent.
                        SpUtils.putValue("user_phone", activity.etTelNum.getText().toString());
                        SpUtils.putValue("user_name", activity.etName.getText().toString());
                        activity.showLongToast("注册成功");
                        activity.finish();
                        break;
                    case -2:
                        activity.stopProgressDialog();
                        activity.registering = false;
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

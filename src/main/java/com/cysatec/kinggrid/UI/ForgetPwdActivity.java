/*
 * Drives the forgot-password screen. The user enters an 11-digit phone number, asks for a
 * verification code, then submits that code for checking before moving on to the reset-password
 * screen. Both network requests run asynchronously through Retrofit and report back only by
 * posting Message objects to a static Handler, which holds the activity weakly and updates the UI:
 * what 1 and -1 belong to the send-code request, 2 and -2 to the check. The send step stores the
 * server-returned uuid under "UUID" in SpUtils and the check step reads it back, so a code has to
 * be sent before a check can refer to it. The requesting flag blocks a second check while one is
 * in flight.
 */
package com.cysatec.kinggrid.UI;

import android.content.Context;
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
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.entity.BaseEntity;
import com.cysatec.kinggrid.entity.IdenCodeEntity;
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
 *   忘记密码界面
 */
public class ForgetPwdActivity extends BaseMVPActivity {

    /**
     * These fields are filled from the layout ids by ForgetPwdActivity_ViewBinding, and that class
     * sets them back to null in unbind.
     */
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_tel_num)
    EditText etTelNum;
    @BindView(R.id.edit_code)
    EditText editCode;
    @BindView(R.id.tv_sent_code)
    TextView tvSentCode;
    @BindView(R.id.tv_next_step)
    TextView tvNextStep;

    /**
     * Created as a field initializer while the activity is constructed, so it handles messages on
     * that thread's looper. onDestroy sets it to null, which is why every network callback checks
     * it before posting.
     */
    private ForgetPwdHandler handler = new ForgetPwdHandler(this);

    /**
     * Set true when a code check starts. It is cleared only by message 2 or -2, or when a 200
     * response arrives with an empty body. While it is true, taps on next step do nothing.
     */
    private boolean requesting = false;//校验验证码的请求进行中

    @Override
    public void initView() {
        tvTitle.setText(R.string.get_back_psw);
    }

    @Override
    public void initPresenter() {

    }

    /**
     * Builds the intent that opens this screen; callers start it themselves.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, ForgetPwdActivity.class);
    }


    /**
     * One method serves all three clickable views; the binding class routes their clicks here and
     * the view id picks the branch.
     */
    @OnClick({R.id.iv_back, R.id.tv_next_step, R.id.tv_sent_code})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Hides the soft keyboard using the decor view's window token before finishing.
                // getSystemService can return null, so the result is checked first.
                InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (systemService!=null){
                    systemService.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
                }
                finish();
                break;
            case R.id.tv_sent_code:
                // Only empty input and input of the wrong length are rejected. Any 11-character
                // string, for example "12345678901", passes and is sent as signer_phone.
                if (etTelNum.getText().toString()==null||StringUtils.isEmpty(etTelNum.getText().toString())){
                    ToastUtil.showShort(getResources().getString(R.string.userphone_not_null));
                    return;
                }
                if (etTelNum.getText().toString().length()!=11){
                    ToastUtil.showShort(getResources().getString(R.string.userphone_error));
                    return;
                }
                // Focus moves to the code field before the send request is made.
                editCode.requestFocus();
                sendIdenCode();
                break;
            case R.id.tv_next_step:
                String verifyCode = editCode.getText().toString();
                // An empty code is rejected locally, with no network call and no change to
                // requesting.
                if (StringUtils.isEmpty(verifyCode)){
                    ToastUtil.showShort("验证码不能为空");
                    return;
                }
                //请求进入下一步
                if (!requesting){
                    // Runs only when no check is pending. A tap during a pending check is silently
                    // ignored.
                    verifyCode(verifyCode);
                }
                break;
        }
    }

    /**
     * 校验验证码
     * @param verifyCode 用户输入的验证码
     */
    private void verifyCode(String verifyCode) {
        // When offline it returns before requesting is set, so later taps still start a check.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(getResources().getString(R.string.no_network));
            return;
        }
        // Set before enqueue, so a second tap that arrives before the response cannot start a
        // duplicate check.
        requesting = true;
        Map<String, Object> map = new HashMap<>();
        // This uuid is the one the handler stored in case 1 after a successful send-code response.
        map.put("uuid", SpUtils.getValue("UUID", ""));
        map.put("vericode", verifyCode);
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<BaseEntity> call = apiService.checkVericode(map);
        call.enqueue(new Callback<BaseEntity>() {
            @Override
            public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {
                // Only HTTP 200 is read as a server answer. Any other status becomes message -2
                // with the status code in arg1.
                if (response.code() == 200) {
                    BaseEntity infoEntity = response.body();
                    // An empty body posts no message, so requesting is cleared here; otherwise
                    // next step would stay blocked.
                    if (infoEntity == null) {
                        requesting = false;
                        return;
                    }
                    //成功
                    if (infoEntity.result_code == 0) {
                        Message msg = Message.obtain();
                        msg.what = 2;
                        msg.obj = verifyCode;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                    } else {
                        Message msg = Message.obtain();
                        msg.what = -2;
                        // The server's code and text are forwarded, but the handler only shows
                        // result_msg as a toast.
                        msg.arg1 = infoEntity.result_code;
                        msg.obj = infoEntity.result_msg;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                    }

                } else {
                    Message msg = Message.obtain();
                    msg.what = -2;
                    msg.arg1 = response.code();
                    msg.obj = "服务器响应失败";
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseEntity> call, Throwable t) {
                Message msg = Message.obtain();
                msg.what = -2;
                // Transport failures use a fixed arg1 of 400 and the same text as a non-200 reply.
                // The handler never reads arg1.
                msg.arg1 = 400;
                msg.obj = "服务器响应失败";
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        });
    }


    /**
     * 发送校验的验证码,生成UUID保存到sp中
     * <p>
     * 提交数据:
     * {"signer_phone":"手机号" , "uuid":"随机UUID" , "type":"操作类型" }
     */
    private void sendIdenCode() {
        // Uses the same offline check as verifyCode; when offline nothing is sent, stored or
        // started.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(getResources().getString(R.string.no_network));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("signer_phone", etTelNum.getText().toString());
        // A new random uuid goes with each request. The handler later stores the uuid from the
        // response, not this local value.
        map.put("uuid", UUID.randomUUID().toString());
        map.put("type", "1");//忘记密码
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<IdenCodeEntity> call = apiService.getCheckUserIdenCodeCall(map);
        call.enqueue(new Callback<IdenCodeEntity>() {
            @Override
            public void onResponse(Call<IdenCodeEntity> call, Response<IdenCodeEntity> response) {
                if (response.code() == 200) {
                    IdenCodeEntity infoEntity = response.body();
                    // An empty body ends the request silently, with no toast and no countdown.
                    if (infoEntity == null) {
                        return;
                    }
                    // On success the whole entity goes to the handler, because case 1 needs its
                    // uuid.
                    if (infoEntity != null && infoEntity.result_code == 0) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = infoEntity;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                    } else {
                        Message msg = Message.obtain();
                        msg.what = -1;
                        msg.arg1 = infoEntity.result_code;
                        msg.obj = infoEntity.result_msg;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                    }

                } else {
                    Message msg = Message.obtain();
                    msg.what = -1;
                    // A non-200 status goes to message -1, which only shows a toast. Unlike -2, it
                    // leaves requesting untouched, since sending never sets it.
                    msg.arg1 = response.code();
                    msg.obj = "服务器响应失败";
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<IdenCodeEntity> call, Throwable t) {
                Message msg = Message.obtain();
                msg.what = -1;
                msg.arg1 = 400;
                msg.obj = "服务器响应失败";
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Being static, it holds no implicit reference to the activity. The WeakReference lets a
     * finished activity be collected while messages are still queued; messages that arrive after
     * that are dropped by the null check.
     */
    private static class ForgetPwdHandler extends Handler {
        private final WeakReference<ForgetPwdActivity> activityRef;

        public ForgetPwdHandler(ForgetPwdActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ForgetPwdActivity activity = activityRef.get();
            if (activity != null) {
                // Negative what values are failures and positive ones are successes; 1 and -1 come
                // from sendIdenCode, 2 and -2 from verifyCode.
                switch (msg.what) {
                    case -1:
                        //错误信息提示
                        ToastUtil.showShort((String) msg.obj);
                        break;
                    case -2:
                        // Clearing the flag lets the user tap next step again after a failed
                        // check.
                        activity.requesting = false;
                        //错误信息提示
                        ToastUtil.showShort((String) msg.obj);
                        break;
                    case 1:
                        IdenCodeEntity entity = (IdenCodeEntity) msg.obj;
                        // verifyCode later sends this uuid back, which ties the check to this
                        // send.
                        SpUtils.putValue("UUID", entity.uuid);
                        // Starts a 60000 ms (60 s) countdown on the send-code text view, passing
                        // white for both color arguments.
                        new CountDownHelper(activity.tvSentCode)
                                .setCountDownMillis(60000L)
                                .setCountDownColor(android.R.color.white, android.R.color.white)
                                .start();
                        break;
                    case 2:
                        activity.requesting = false;
                        String verifyCode = (String) msg.obj;
                        Bundle bundle = new Bundle();
                        bundle.putString("Code",verifyCode);
                        // The phone number is read from the field when the check succeeds, so any
                        // edit made after the code was sent is what gets passed on.
                        bundle.putString("phone",activity.etTelNum.getText().toString());
                        // Opens ResetPSWActivity with the checked code under "Code" and the phone
                        // under "phone". This activity is not finished here.
                        activity.startActivity(ResetPSWActivity.class,bundle);
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (handler!=null){
            // Drops queued messages and nulls the handler, so Retrofit callbacks that arrive after
            // destruction post nothing.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        // This layout must contain every id that the binding class looks up.
        return R.layout.activity_forget;
    }
}

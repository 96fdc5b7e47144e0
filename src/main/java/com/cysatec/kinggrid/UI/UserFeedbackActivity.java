/*
 * Collects a suggestion and optional contact details and posts them as a map to the feedback
 * endpoint. A tap on commit checks that a suggestion was entered and that the network is up, then
 * submits. The Retrofit callbacks turn every outcome into a message for a handler that holds the
 * activity weakly. On success it shows a toast and closes. Error code 50003 sends the user to
 * login after clearing stored info, and any other failure shows its message. onDestroy empties and
 * drops the handler so late replies are ignored.
 */
package com.cysatec.kinggrid.UI;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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

public class UserFeedbackActivity extends BaseMVPActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.et_suggestion)
    EditText etSuggestion;
    @BindView(R.id.et_contact_info)
    EditText etContactInfo;
    @BindView(R.id.btn_commit)
    Button btnCommit;

    @Override
    public void initView() {
        tvTitle.setText(getResources().getString(R.string.user_feedback));
        // Keeps the contact field on one line that scrolls sideways instead of wrapping.
        etContactInfo.setHorizontallyScrolling(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_feedback;
    }

    @Override
    public void initPresenter() {

    }

    @OnClick({R.id.iv_back, R.id.btn_commit})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.btn_commit:
                checkAndSubmit();
                break;
            case R.id.iv_back:
                // Hides the soft keyboard first, using the decor view's window token; if no input
                // service is returned, that step is skipped.
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null){
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                finish();
                break;
        }
    }

    private void checkAndSubmit(){
        // Only the suggestion is required; an empty contact field is still sent, as an empty
        // string.
        if(StringUtils.isEmpty(etSuggestion.getText().toString())){
            ToastUtil.showShort(getResources().getString(R.string.feedback_tips));
            return;
        }
        if(!NetworkUtils.isNetworkConnected()){
            ToastUtil.showShort(getResources().getString(R.string.no_network));
            return;
        }
        submitFeedback();
    }

    private void submitFeedback(){
        Map<String, Object> map = new HashMap<>();
        map.put("suggest_content", etSuggestion.getText().toString());
        map.put("contact_way", etContactInfo.getText().toString());
        ApiClient.getRetrofit().create(ApiService.class).uploadFeedback(map)
                .enqueue(new Callback<BaseEntity>() {
                    @Override
                    public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {
                        if (response.code() == 200) {
                            BaseEntity feedbackEntity = response.body();
                            // A 200 with a null body falls into the error branch. There arg1
                            // becomes the HTTP status, 200, and the text is the fixed failure
                            // message.
                            if (feedbackEntity != null && feedbackEntity.result_code == 0) {
                                if(handler != null){
                                    handler.sendEmptyMessage(1);
                                }
                            } else {
                                if(handler != null){
                                    Message msg = Message.obtain();
                                    msg.what = -1;
                                    msg.arg1 = feedbackEntity != null ? feedbackEntity.result_code : response.code();
                                    msg.obj = feedbackEntity != null ? feedbackEntity.result_msg : "服务器响应失败";
                                    handler.sendMessage(msg);
                                }
                            }
                        } else {
                            if(handler != null){
                                Message msg = Message.obtain();
                                msg.what = -1;
                                msg.arg1 = response.code();
                                msg.obj = "服务器响应失败";
                                handler.sendMessage(msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseEntity> call, Throwable throwable) {
                        if(handler != null){
                            Message msg = Message.obtain();
                            msg.what = -1;
                            // Transport failures report 400, which never matches the 50003 check,
                            // so they always show the message.
                            msg.arg1 = 400;
                            msg.obj = "服务器响应失败";
                            handler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Created on the activity's main thread, so messages from the callbacks run there. onDestroy
     * sets this field to null.
     */
    private FeedbackHandler handler = new FeedbackHandler(this);

    private static class FeedbackHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a finished activity alive.
         */
        private final WeakReference<UserFeedbackActivity> activityRef;

        public FeedbackHandler(UserFeedbackActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UserFeedbackActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1: {
                        ToastUtil.showShort("提交成功");
                        activity.finish();
                        break;
                    }
                    case -1: {
                        int errorCode = msg.arg1;
                        String msgInfo = (String)msg.obj;
                        // Only a server result_code of 50003 takes this path. The other values
                        // arg1 can hold are HTTP statuses and the fixed 400.
                        if(errorCode == 50003){
                            // 登录失效，重新登录
                            activity.startActivity(LoginActivity.class);
                            ToastUtil.showShort(activity.getResources().getString(R.string.logon_failure));
                            AppUtils.exitClearInfo();
                            activity.finish();
                        }else{
                            ToastUtil.showShort(msgInfo);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // With the handler null, the callbacks' null checks drop any reply that arrives later.
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }
}

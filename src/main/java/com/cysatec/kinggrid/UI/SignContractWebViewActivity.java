/*
 * Shows a contract web page in a WebView and links it to native review and signing actions. The
 * intent gives the page URL, the contract id and a "signWebSort" state that picks the title and
 * what the more button offers: 1 gives a refuse-only popup, 6 gives a pass/disagree popup. Popup
 * and dialog choices start Retrofit calls, and every callback posts a Message to SignWriteHandler.
 * On the main thread that handler updates the UI, opens ContractDetailActivity and finishes. The
 * page calls back through the "tosign" JavaScript bridge to toggle fullscreen, open the
 * handwriting screen, report a signing result or hide the more button.
 */
package com.cysatec.kinggrid.UI;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cysatec.kinggrid.ApiService;
import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.entity.BaseEntity;
import com.cysatec.kinggrid.entity.ContractListBean;
import com.cysatec.kinggrid.entity.RefuseContractBean;
import com.cysatec.kinggrid.network.ApiClient;
import com.cysatec.kinggrid.sign.RevisionActivity;
import com.cysatec.kinggrid.updataAppUtils.dialog.ConfirmDialog;
import com.cysatec.kinggrid.updataAppUtils.callback.ConfirmCallback;
import com.cysatec.kinggrid.utils.BitmapUtils;
import com.cysatec.kinggrid.utils.PermissionUtils;
import com.cysatec.kinggrid.utils.SpUtils;
import com.cysatec.kinggrid.utils.ToastUtil;
import com.cysatec.kinggrid.web.FaceVerifyManager;
import com.cysatec.kinggrid.web.H5FaceWebChromeClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignContractWebViewActivity extends BaseMVPActivity implements View.OnClickListener {

    /**
     * Log tag used by the handler's error branch and by signHandler.
     */
    private static final String TAG = SignContractWebViewActivity.class.getSimpleName();

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_more)
    ImageView ivMore;
    @BindView(R.id.webview)
    WebView mWebView;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.pb_loading)
    ProgressBar pbLoading;  //加载进度条

    /**
     * Passed to requestPermissions in handWrite and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 12;  // 手写板存储权限请求
    /**
     * The handwriting screen is started with this code, and its result is accepted only when
     * resultCode is 15.
     */
    private static final int HANDLE_IAMGE_REQUEST_CODE = 13;    // 签字页面返回
    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0] and grantResults[1] as the
     * results for these two permissions.
     */
    private String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Created when the activity is created and set to null in onDestroy. Every network callback
     * checks it for null so that late responses post nothing.
     */
    private SignWriteHandler mSignWriteHandler = new SignWriteHandler(this);
    /**
     * Maximum refuse reason length in characters, checked in onClick before any request is sent.
     */
    private static final int REFUSE_REASON_COUNT = 200;
    private static final int LIVENESS_CHECK_REQUEST_CODE = 20;

    private String contractId;
    private PopupWindow mPopupWindow;
    private PopupWindow mRefusePopupWindow;

    private AlertDialog dialog;
    private EditText etReason;
    private Bitmap[] liveness_result = null;
    /**
     * Filled from the "signWebSort" extra. Only 1 and 6 enable the more button and the pass/refuse
     * actions; -1 stays when there is no intent.
     */
    private int state = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void initView() {
        // The bridge and clients are set up before loadUrl, so the first page can already call
        // "tosign".
        settingWebView();
        // Default title, kept if the activity has no intent.
        tvTitle.setText(getResources().getString(R.string.contract_sign_title));

        Intent intent = getIntent();
        if (intent != null) {
            // For example, 6 gives the check title and the pass/disagree popup, while 3 gives the
            // view title and leaves the more button as the layout sets it.
            state = intent.getIntExtra("signWebSort",-1);
            if (state == 1){
                tvTitle.setText(getResources().getString(R.string.contract_sign_title));
            }else if (state == 6){
                tvTitle.setText(getResources().getString(R.string.contract_check_title));
            }else {
                tvTitle.setText(getResources().getString(R.string.contract_view_title));
            }
            // The more button is made visible only for the two states that have actions behind it.
            if (state == 1 ||state == 6){
                ivMore.setVisibility(View.VISIBLE);
            }
            // Kept for the request bodies and for the detail screen opened after a successful pass
            // or refusal.
            contractId = intent.getStringExtra("signContractId");
            mWebView.loadUrl(intent.getStringExtra("web_url"));
        }
    }




    /**
     * The annotation binds only back and more. The dialog and popup buttons reach this method
     * because showDialog and the popup builders register this activity as their listener.
     */
    @OnClick({R.id.iv_back, R.id.iv_more})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_more:

                // The progress bar is shown by every request method and hidden by the handler, so
                // its visibility acts as an in-flight flag that blocks a second submit.
                if (pbLoading.getVisibility() == View.VISIBLE ){  //当前正在提交数据
                    return;
                }

                if (state == 1){
                    showRefusePopupWindow();
                }else if (state == 6){
                    showPopupWindow();
                }
                break;
            // etReason and dialog always refer to the dialog most recently built by showDialog.
            case R.id.btn_contract_cancel:  //取消
                dialog.dismiss();
                break;
            case R.id.btn_contract_refuse:  //拒绝

                String reason = etReason.getText().toString();
                // A reason of 201 characters shows a toast and returns. The dialog stays open so
                // the user can shorten the text.
                if (reason.length() > REFUSE_REASON_COUNT) {
                    ToastUtil.showShort(getResources().getString(R.string.refuse_reason_to_long));
                    return;
                }
                // An empty reason is ignored without any message, and the dialog stays open.
                if (reason.length() <= 0) {
                    return;
                }
                dialog.dismiss();


                // The same dialog serves both flows, so state picks the endpoint: 1 refuses a
                // review, 6 refuses a confirmation.
                if (state == 1){

                    //拒绝审核操作
                    refuseContract(reason);
                }else if (state == 6){
                    //拒绝确认操作
                    refuseComfirmContract(reason);
                }
                break;
            // Only present in the pass/disagree popup, which is shown only in state 6.
            case R.id.tv_contract_agree: //通过
                mPopupWindow.dismiss();
                confirmContract();
                break;
            // Both refuse entries close their popup first, then ask for a reason in the shared
            // dialog.
            case R.id.tv_contract_disagree:  //拒绝
                mPopupWindow.dismiss();
                showDialog();
                break;
            case R.id.tv_contract_refuse:  //拒绝
                mRefusePopupWindow.dismiss();
                showDialog();
                break;
            default:
                break;
        }
    }

    //对话框弹窗
    public void showDialog() {
        // A new dialog is built on every call and overwrites the dialog and etReason fields that
        // onClick reads.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.refuse_layout, null);
        builder.setView(view);
        builder.setCancelable(true);
        Button btnCancel = view.findViewById(R.id.btn_contract_cancel);
        final Button btnRefuse = view.findViewById(R.id.btn_contract_refuse);
        etReason = view.findViewById(R.id.et_reason);
        // Changes only the refuse button's background: empty text gets btn_refuse_unselect, any
        // text gets tv_bg_unselect. Clicks are still checked in onClick.
        etReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    btnRefuse.setBackground(getResources().getDrawable(R.drawable.btn_refuse_unselect));
                } else {
                    btnRefuse.setBackground(getResources().getDrawable(R.drawable.tv_bg_unselect));
                }
            }
        });
        // This activity handles both buttons, in the btn_contract_cancel and btn_contract_refuse
        // branches of onClick.
        btnCancel.setOnClickListener(this);
        btnRefuse.setOnClickListener(this);
        dialog = builder.create();
        dialog.show();
    }


    /**
     * Sends a pass for contractId. The result reaches the UI only through mSignWriteHandler, as
     * what 3 on success or -1 on failure.
     */
    public void confirmContract() {
        // Hidden again by the handler in the 3 and -1 branches.
        pbLoading.setVisibility(View.VISIBLE);
        Map<String, Object> condition = new HashMap<>();
        condition.put("contract_id", contractId);

        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<BaseEntity> listCall = apiService.contractConfim(condition);
        listCall.enqueue(new Callback<BaseEntity>() {

            @Override
            public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {

                // There are three outcomes. HTTP 200 with result_code 0 sends 3. HTTP 200 with a
                // null body or a non-zero code sends -1. Any other HTTP code sends -1. For
                // example, a 200 with a null body gives arg1 200 and response.message() as text.
                if (response.code() == 200) {
                    BaseEntity body = response.body();
                    if (body != null && body.result_code == 0) {

                        // Retrofit can deliver this after onDestroy has set the handler to null;
                        // the check drops the result in that case.
                        if (mSignWriteHandler != null) {
                            Message message = Message.obtain();
                            message.what = 3;
                            message.obj = body.result_msg;
                            mSignWriteHandler.sendMessage(message);
                        }
                    } else {
                        if (mSignWriteHandler != null) {
                            Message message = Message.obtain();
                            message.what = -1;
                            message.arg1 = body != null ? body.result_code : response.code();
                            message.obj = body != null ? body.result_msg : response.message();
                            mSignWriteHandler.sendMessage(message);
                        }
                    }
                } else {
                    if (mSignWriteHandler != null) {
                        Message message = Message.obtain();
                        message.what = -1;
                        message.arg1 = response.code();
                        message.obj = response.message();
                        mSignWriteHandler.sendMessage(message);
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseEntity> call, Throwable t) {
                if (mSignWriteHandler != null) {
                    Message message = Message.obtain();
                    message.what = -1;
                    // 400 marks a transport failure. The -1 branch of the handler shows only obj,
                    // so arg1 is not read there.
                    message.arg1 = 400;
                    message.obj = t.getMessage();
                    mSignWriteHandler.sendMessage(message);
                }
            }

        });
    }


    /**
     * Same flow as confirmContract, with the refuse reason added to the body. Success posts what 6
     * with result_msg.
     */
    public void refuseComfirmContract(String reason) {
        pbLoading.setVisibility(View.VISIBLE);
        Map<String, Object> condition = new HashMap<>();
        condition.put("contract_id", contractId);
        condition.put("reason", reason);
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<BaseEntity> listCall = apiService.confrimRefuse(condition);
        listCall.enqueue(new Callback<BaseEntity>() {

            @Override
            public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {

                // Same three-way split as in confirmContract: only HTTP 200 with result_code 0
                // counts as success.
                if (response.code() == 200) {
                    BaseEntity body = response.body();
                    if (body != null && body.result_code == 0) {
                        if (mSignWriteHandler != null) {
                            Message message = Message.obtain();
                            message.what = 6;
                            message.obj = body.result_msg;
                            mSignWriteHandler.sendMessage(message);
                        }
                    } else {
                        if (mSignWriteHandler != null) {
                            Message message = Message.obtain();
                            message.what = -1;
                            message.arg1 = body != null ? body.result_code : response.code();
                            message.obj = body != null ? body.result_msg : response.message();
                            mSignWriteHandler.sendMessage(message);
                        }
                    }
                } else {

                    if (mSignWriteHandler != null) {
                        Message message = Message.obtain();
                        message.what = -1;
                        message.arg1 = response.code();
                        message.obj = response.message();
                        mSignWriteHandler.sendMessage(message);
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseEntity> call, Throwable t) {
                if (mSignWriteHandler != null) {
                    Message message = Message.obtain();
                    message.what = -1;
                    // Transport failures use the same 400 marker and error message path as the
                    // other requests.
                    message.arg1 = 400;
                    message.obj = t.getMessage();
                    mSignWriteHandler.sendMessage(message);
                }

            }

        });
    }

    /**
     * Refuses a review in state 1. On success the whole response bean is posted as what 2, because
     * the handler needs its contractViewUrl.
     */
    public void refuseContract(String reason) {
        pbLoading.setVisibility(View.VISIBLE);
        Map<String, Object> condition = new HashMap<>();
        condition.put("contract_id", contractId);
        condition.put("reason", reason);
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<RefuseContractBean> listCall = apiService.contractRefuse(condition);
        listCall.enqueue(new Callback<RefuseContractBean>() {

            @Override
            public void onResponse(Call<RefuseContractBean> call, Response<RefuseContractBean> response) {
                if (response.code() == 200) {
                    // The bean itself travels in message.obj and is cast back to
                    // RefuseContractBean in case 2.
                    final RefuseContractBean body = response.body();
                    if (body != null && body.result_code == 0) {
                        if (mSignWriteHandler != null) {
                            Message message = Message.obtain();
                            message.what = 2;
                            message.obj = body;
                            mSignWriteHandler.sendMessage(message);
                        }
                    } else {
                        if (mSignWriteHandler != null) {
                            Message message = Message.obtain();
                            message.what = -1;
                            // As in the other requests, arg1 falls back to the HTTP code when the
                            // body is null.
                            message.arg1 = body != null ? body.result_code : response.code();
                            message.obj = body != null ? body.result_msg : response.message();
                            mSignWriteHandler.sendMessage(message);
                        }
                    }
                } else {

                    if (mSignWriteHandler != null) {
                        Message message = Message.obtain();
                        message.what = -1;
                        message.arg1 = response.code();
                        message.obj = response.message();
                        mSignWriteHandler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onFailure(Call<RefuseContractBean> call, Throwable t) {

                if (mSignWriteHandler != null) {
                    Message message = Message.obtain();
                    message.what = -1;
                    message.arg1 = 400;
                    message.obj = t.getMessage();
                    mSignWriteHandler.sendMessage(message);
                }
            }

        });
    }


    /**
     * It is a static class holding a WeakReference, so queued messages do not keep a destroyed
     * activity alive. All UI changes from network threads and the JavaScript bridge pass through
     * here.
     */
    private static class SignWriteHandler extends Handler {
        private final WeakReference<SignContractWebViewActivity> signContractReference;

        public SignWriteHandler(SignContractWebViewActivity signContractWebViewActivity) {

            signContractReference = new WeakReference<>(signContractWebViewActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Null once the activity has been collected; the message is then dropped.
            SignContractWebViewActivity activity = signContractReference.get();


            if (activity != null) {
                // Codes: 1 sends the signature to the page, 2/3/6 are refuse/pass/confirm-refuse
                // success, 4/5 are fullscreen on/off, 7 hides the more button, -1 is an error
                // toast.
                switch (msg.what) {
                    case 1:
                        // Calls the page function handWriteCallback with the base64 image from
                        // onActivityResult, wrapped in single quotes as a JavaScript string.
                        activity.mWebView.loadUrl("javascript:handWriteCallback('" + msg.obj.toString() + "')");
                        break;
                    case 2:

                        // The progress bar is hidden and the more button removed before leaving,
                        // so no second action can start.
                        activity.pbLoading.setVisibility(View.GONE);
                        activity.ivMore.setVisibility(View.GONE);
                        activity.tvTitle.setText(activity.getResources().getString(R.string.contract_view_title));

                        RefuseContractBean refuseResult = (RefuseContractBean) msg.obj;

                        //webView加载url
                        activity.mWebView.loadUrl(refuseResult.contractViewUrl);
                        ToastUtil.showLong(activity.getResources().getString(R.string.refuse_sign_success));
                        ContractListBean contractListBean = new ContractListBean();
                        // The detail screen gets a bean carrying only the contract id from the
                        // intent.
                        contractListBean.setContractId(activity.contractId);
                        Intent intent = new Intent(activity, ContractDetailActivity.class);
                        intent.putExtra("ContractDetail", contractListBean);
                        activity.startActivity(intent);
                        activity.finish();
                        break;
                    case 3:
                        activity.pbLoading.setVisibility(View.GONE);
                        activity.ivMore.setVisibility(View.GONE);
                        activity.tvTitle.setText(activity.getResources().getString(R.string.contract_view_title));

                        ToastUtil.showLong(activity.getResources().getString(R.string.pass_success));
                        ContractListBean contractPassBean = new ContractListBean();

                        contractPassBean.setContractId(activity.contractId);
                        Intent passIntent = new Intent(activity, ContractDetailActivity.class);
                        passIntent.putExtra("ContractDetail", contractPassBean);
                        activity.startActivity(passIntent);
                        activity.finish();
                        break;
                    case 4:
                        // Case 4 hides the title bar and sets FLAG_FULLSCREEN; case 5 reverses
                        // both. They come from hiddenStatus and showStatus.
                        activity.rlTitle.setVisibility(View.GONE);
                        activity.hideStausbar(true);
                        break;
                    case 5:
                        activity.rlTitle.setVisibility(View.VISIBLE);
                        activity.hideStausbar(false);
                        break;
                    case 6: //确认审核页面拒绝
                        // Same ending as the pass case, with the refusal-success toast.
                        activity.pbLoading.setVisibility(View.GONE);
                        activity.ivMore.setVisibility(View.GONE);
                        activity.tvTitle.setText(activity.getResources().getString(R.string.contract_view_title));
                        ToastUtil.showLong(activity.getResources().getString(R.string.refuse_sign_success));
                        ContractListBean cBean = new ContractListBean();
                        cBean.setContractId(activity.contractId);
                        Intent refuseIntent = new Intent(activity, ContractDetailActivity.class);
                        refuseIntent.putExtra("ContractDetail", cBean);
                        activity.startActivity(refuseIntent);
                        activity.finish();
                        break;
                    case 7://隐藏更多
                        // Sent by signHandler when the page starts a face check, so no refuse or
                        // pass can start during it.
                        activity.ivMore.setVisibility(View.GONE);
                        break;
                    case -1:
                        // Clears the in-flight flag so the more button works again. Only obj is
                        // shown; arg1 is not read.
                        activity.pbLoading.setVisibility(View.GONE);
                        String message = (String) msg.obj;
                        Log.i(TAG,"error"+message);
                        ToastUtil.showShort(message);

                        break;
                    default:
                        break;
                }
            }

        }
    }


    /**
     * The class is inner, not static, so its methods can reach the handler, permissions and state.
     * The WebView runs them on its own background thread, so UI changes are posted to
     * mSignWriteHandler.
     */
    public class WebAppInterface {


        /**
         * description ：隐藏状态栏
         */
        @JavascriptInterface
        public void hiddenStatus() {
            // Handled by case 4 on the main thread.
            mSignWriteHandler.sendEmptyMessage(4);
        }

        /**
         * description ：显示状态栏
         */
        @JavascriptInterface
        public void showStatus() {
            mSignWriteHandler.sendEmptyMessage(5);
        }

        /**
         * description ：手写板
         */
        @JavascriptInterface
        public void handWrite() {
            // If permission is already granted the handwriting screen opens at once. Otherwise the
            // request continues in onRequestPermissionsResult.
            if (PermissionUtils.isPermissionGranted(permissions)) {
                showHandleWriter();
            } else {
                ActivityCompat.requestPermissions(SignContractWebViewActivity.this, permissions, PERMISSION_REQUEST_CODE);
            }
        }

        /**
         * description ：成功回调
         */
        @JavascriptInterface
        public void successSignCall(String jsonStr) {
            // The page passes a JSON string that parseJson reads for "code", "msg" and
            // "contract_id".
            Log.i("lsm", jsonStr);
            parseJson(jsonStr);
        }


        /**
         * 人脸验证成功
         */
        @JavascriptInterface
        public void faceValid(){

        }

        /*
         * H5页面发起人脸检测时隐藏更多按钮
         */
        @JavascriptInterface
        public void signHandler(String msg){
            Log.e(TAG,"signHandler msg = "+msg);
            // Acts only on the exact message "startFaceCheck" and only in states 1 and 6, the
            // states where the more button can be visible.
            if("startFaceCheck".equals(msg) && ( state ==1 || state == 6)) {

                try {
                    mSignWriteHandler.sendEmptyMessage(7);
                }catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showLong("出现异常！");
                }
            }
        }

    }

    //解析Json字符串
    public void parseJson(String jsonString) {
        // Code 1 means signed: a toast is shown, then the detail screen opens for the contract_id
        // in the JSON, not the one from the intent. Any other code only shows a toast.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
            int code = jsonObject.getInt("code");
            String msg = "";
            if (1 == code) {
                msg = jsonObject.getString("msg");
                ToastUtil.showShort(getResources().getString(R.string.sign_success));

                // A missing "contract_id" throws JSONException here and ends in the parse-failure
                // toast below, with no screen change.
                String contractId = jsonObject.getString("contract_id");
                ContractListBean contractListBean = new ContractListBean();
                contractListBean.setContractId(contractId);
                Intent intent = new Intent(mContext, ContractDetailActivity.class);
                intent.putExtra("ContractDetail", contractListBean);
                startActivity(intent);
                finish();
            } else {
                // The failure message depends on the stored "openLivenessSign" flag, which is
                // false when unset.
                boolean is_verify_liveness = SpUtils.getValue("openLivenessSign", false);
                if (is_verify_liveness) {
                    ToastUtil.showShort(getResources().getString(R.string.sign_error_tips));
                } else {
                    ToastUtil.showShort(getResources().getString(R.string.sms_code_fail));
                }
            }
        } catch (JSONException e) {
            ToastUtil.showShort("JSON解析失败");
            e.printStackTrace();
        }

    }


    //活体检测及手写板结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Checked in order: liveness code, then handwriting with result 15, then anything else
        // goes to FaceVerifyManager for the page's face verification.
        if (requestCode == LIVENESS_CHECK_REQUEST_CODE) {
            dealDetectResult(data, resultCode);
        } else if (requestCode == HANDLE_IAMGE_REQUEST_CODE && resultCode == 15) {
            // Extra "RevisionImage" holds a file path. It is turned into base64 here and posted as
            // what 1 so the handler can pass it into the page.
            String revisionImage = data.getStringExtra("RevisionImage");
            Message message = Message.obtain();
            message.what = 1;
            message.obj = BitmapUtils.filePathToBase64(revisionImage);
            mSignWriteHandler.sendMessage(message);
        }else if(FaceVerifyManager.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data)){

        }
    }



    private void dealDetectResult(Intent data, int resultCode) {
        // Only OK and CANCELED are handled; any other result code is ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                detectSuccess(data);
                break;
            case Activity.RESULT_CANCELED:
                ToastUtil.showShort(getResources().getString(R.string.check_cancel));
                break;
        }
    }


    private void detectSuccess(Intent data) {

    }

    /**
     * 显示手写板
     */
    private void showHandleWriter() {
        // Its result comes back in onActivityResult under HANDLE_IAMGE_REQUEST_CODE.
        Intent intent = new Intent(this, RevisionActivity.class);
        startActivityForResult(intent, HANDLE_IAMGE_REQUEST_CODE);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Both entries of the permissions field must be granted before the handwriting
                // screen opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    showHandleWriter(); //开启手写板
                } else {
                    // On denial, a confirm dialog explains the missing storage permission. A
                    // result of 1 opens this app's system settings page, built from "package:"
                    // plus the package name.
                    new ConfirmDialog(SignContractWebViewActivity.this, new ConfirmCallback() {
                        @Override
                        public void callback(int result) {
                            if (result == 1) {
                                Intent intent = new Intent(
                                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            }
                        }

                    }).setContent(getResources().getString(R.string.no_read_sd_card_permission)).show();
                }
                break;
        }
    }

    /**
     * 隐藏状态栏
     */
    private void hideStausbar(boolean isFullScreen) {

        // Only FLAG_FULLSCREEN changes: OR sets it and AND with its complement clears it, so the
        // other window flags stay as they are.
        if (isFullScreen) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
        }
    }

    public void hideTitleBar() {
        rlTitle.setVisibility(View.GONE);
        // Hides the title bar along with the system UI change.
        getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
    }

    public void showTitleBar() {
        rlTitle.setVisibility(View.VISIBLE);
        // Below JELLY_BEAN fullscreen is cleared through window flags; from JELLY_BEAN on the
        // decor view's system UI visibility is reset instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
        }
    }

    //显示通过/拒绝弹窗
    private void showPopupWindow() {
        // The popup is focusable (last argument true), so it takes touches while open.
        View popupWindowView = LayoutInflater.from(this).inflate(R.layout.contract_popup, null);
        mPopupWindow = new PopupWindow(popupWindowView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView tvAgree = popupWindowView.findViewById(R.id.tv_contract_agree);
        TextView tvDisagree = popupWindowView.findViewById(R.id.tv_contract_disagree);
        tvAgree.setOnClickListener(this);
        tvDisagree.setOnClickListener(this);
        mPopupWindow.setOutsideTouchable(true);
        // An empty background together with outsideTouchable lets a tap outside close the popup.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // measure(0, 0) measures with UNSPECIFIED specs, so the width is known before the popup is
        // shown.
        mPopupWindow.getContentView().measure(0, 0);
        int measuredWidth = mPopupWindow.getContentView().getMeasuredWidth();
        // The x offset 100 - width puts the popup's right edge 100 px right of ivMore's left edge.
        // For example, width 300 gives xoff -200; it sits 10 px below the anchor.
        mPopupWindow.showAsDropDown(ivMore, 100 - measuredWidth, 10);
    }

    //显示拒绝弹窗
    private void showRefusePopupWindow() {
        // Same placement as showPopupWindow, but with the refuse-only layout used in state 1.
        View popupWindowView = LayoutInflater.from(this).inflate(R.layout.contract_refuse_popup, null);
        mRefusePopupWindow = new PopupWindow(popupWindowView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView tvRefuse = popupWindowView.findViewById(R.id.tv_contract_refuse);
        tvRefuse.setOnClickListener(this);
        mRefusePopupWindow.setOutsideTouchable(true);
        mRefusePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mRefusePopupWindow.getContentView().measure(0, 0);
        int measuredWidth = mRefusePopupWindow.getContentView().getMeasuredWidth();
        mRefusePopupWindow.showAsDropDown(ivMore, 100 - measuredWidth, 10);
    }

    /**
     * 设置WebView属性
     */
    @SuppressLint("JavascriptInterface")
    private void settingWebView() {
        // Exposed to the page as the global object "tosign"; only methods marked
        // @JavascriptInterface can be called.
        mWebView.addJavascriptInterface(new WebAppInterface(), "tosign");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link in this same WebView instead of handing it to another app.
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mWebView != null) {
                    // Turns network image loading back on once a page has finished loading.
                    mWebView.getSettings().setBlockNetworkImage(false);
                }

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel() aborts the load on any certificate error instead of going on.
                handler.cancel();  //证书错误时中止连接
            }

        });

        // The chrome client and FaceVerifyManager settings support the page's face verification,
        // whose result comes back through onActivityResult.
        mWebView.setWebChromeClient(new H5FaceWebChromeClient(SignContractWebViewActivity.this));
        FaceVerifyManager.getInstance().setWebViewSettings(mWebView, getApplicationContext());

    }


    @Override
    protected void onDestroy() {
        if (mSignWriteHandler != null) {
            // Pending messages are removed and the field set to null before super.onDestroy, so
            // late network or bridge events cannot touch the destroyed activity.
            mSignWriteHandler.removeCallbacksAndMessages(null);
            mSignWriteHandler = null;
        }    

        super.onDestroy();
    }

}

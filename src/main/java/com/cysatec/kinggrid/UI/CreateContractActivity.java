/*
 * Runs the screen where a contract already created elsewhere, passed in the launching Intent as
 * CreateContract, gets its subject, message, signing order, signers and documents filled in before
 * it is submitted. Document uploads, template additions, removals and online-edit lookups are
 * Retrofit calls made here, while the final submit goes through the presenter as a JSON string
 * built by buildSignJson. Each network callback and each presenter view callback posts a Message
 * to ActivityHandler, which applies the result on the main thread, keyed by what: 0 and 1 hide and
 * show loading, -1 reports errors, 2 opens signing, 3 drops a removed document, 4 appends added
 * ones, 5 opens the editor. The docs and signers lists are shared by the click handlers, the two
 * RecyclerView adapters and the handler, so each change is followed by notifyDataSetChanged. Until
 * the user edits it, the subject tracks the document names, without extensions, joined by commas.
 */
package com.cysatec.kinggrid.UI;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cysatec.kinggrid.ApiService;
import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.UI.adapter.BaseRecyclerAdapter;
import com.cysatec.kinggrid.UI.adapter.RecyclerViewHolder;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.contract.ContractCreateContract;
import com.cysatec.kinggrid.entity.AddedFileBean;
import com.cysatec.kinggrid.entity.AddedFileEntity;
import com.cysatec.kinggrid.entity.BaseEntity;
import com.cysatec.kinggrid.entity.ContactUserBean;
import com.cysatec.kinggrid.entity.ContractCreateDoc;
import com.cysatec.kinggrid.entity.ContractCreateEntity;
import com.cysatec.kinggrid.entity.ContractCreateSigner;
import com.cysatec.kinggrid.entity.FileEditEntity;
import com.cysatec.kinggrid.model.ContractCreateModel;
import com.cysatec.kinggrid.multiImageSelector.ImageSelectorBuilder;
import com.cysatec.kinggrid.network.ApiClient;
import com.cysatec.kinggrid.presenter.ContractCreatePresenter;
import com.cysatec.kinggrid.updataAppUtils.dialog.ConfirmDialog;
import com.cysatec.kinggrid.updataAppUtils.callback.ConfirmCallback;
import com.cysatec.kinggrid.utils.AppUtils;
import com.cysatec.kinggrid.utils.BitmapUtils;
import com.cysatec.kinggrid.utils.NetworkUtils;
import com.cysatec.kinggrid.utils.PermissionUtils;
import com.cysatec.kinggrid.utils.PhoneUtils;
import com.cysatec.kinggrid.utils.SdCardUtils;
import com.cysatec.kinggrid.utils.StringUtils;
import com.cysatec.kinggrid.utils.ToastUtil;
import com.cysatec.kinggrid.widget.SwipeDelMenuLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves two kinds of click: onClickView handles views in the static layout bound through
 * ButterKnife, and onClick (View.OnClickListener) handles views inside the popups and the order
 * dialog, which are inflated at runtime and wired with setOnClickListener(this).
 */
public class CreateContractActivity extends BaseMVPActivity<ContractCreatePresenter, ContractCreateModel> implements View.OnClickListener, ContractCreateContract.IContractView {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_contract_theme)
    EditText etContractTheme;
    @BindView(R.id.iv_add_file)
    ImageView ivAddFile;
    @BindView(R.id.rv_files)
    RecyclerView rvFiles;
    @BindView(R.id.tv_originator_name)
    TextView tvOriginatorName;
    @BindView(R.id.tv_originator_phone)
    TextView tvOriginatorPhone;
    @BindView(R.id.cb_originator)
    CheckBox cbOriginatorSign;
    @BindView(R.id.et_message)
    EditText etMessage;
    @BindView(R.id.rl_order)
    RelativeLayout rlOrder;
    @BindView(R.id.tv_order)
    TextView tvOrder;
    @BindView(R.id.rl_signer_person)
    RelativeLayout rlSignerPerson;
    @BindView(R.id.rv_person)
    RecyclerView rvPerson;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.pb_loading_create)
    ProgressBar pbLoadingCreate;
    /**
     * Clears the subject when tapped; the TextWatcher set up in initView shows it only while the
     * subject has text.
     */
    @BindView(R.id.iv_delete_theme)
    ImageView iv_delete_theme;
    //按钮弹窗
    private PopupWindow signerPopup;
    /**
     * Each popup is recreated every time its show method runs; onClick dismisses whichever
     * instance was shown last.
     */
    private PopupWindow filePopup;
    private PopupWindow contactPopup;

    /**
     * Holds the activity only weakly; onDestroy empties its queue and sets it to null, which is
     * why every sender checks for null before posting.
     */
    private ActivityHandler handler = new ActivityHandler(this);
    //通讯录联系人集合
    private List<ContactUserBean> signers = new ArrayList<>();
    /**
     * Request codes for startActivityForResult; onActivityResult also matches the plain codes 4,
     * 15, 104 and 105 for the image picker, camera, local file and template screens.
     */
    private static final int SIGN_REQUEST_CODE = 0x2;
    private static final int OPEN_CONTACT_REQUEST_CODE = 0x65;
    /**
     * Used both as the request code and as the result code that AddContactActivity must return for
     * a manually entered signer to be accepted.
     */
    private static final int HANDlE_CONTRACT_REQUEST_CODE = 0x67;
    //用于接收创建合同后本地上传的合同内容
    private List<ContractCreateDoc> docs = new ArrayList<>();
    //通讯录适配器
    private BaseRecyclerAdapter<ContactUserBean> contactAdapter;
    /**
     * Built in initView over docs after docs has been replaced by the contract's document list;
     * the handler changes docs and then calls notifyDataSetChanged on this adapter.
     */
    private BaseRecyclerAdapter<ContractCreateDoc> docAdapter;
    /**
     * Kept so that the order choices handled in onClick can close the dialog once a choice is
     * made.
     */
    private AlertDialog orderDialog;
    //签署顺序
    private int signOrder = 1;
    //合同
    private ContractCreateEntity contractEntity;
    /**
     * The contract's creating signer, taken from the Intent; its phone is always the first entry
     * of the signers array in buildSignJson and is refused when the user tries to add it as
     * another signer.
     */
    private ContactUserBean originator;
    //合同内容是否有人签名
    private boolean hasSigner = false;
    //主题是否被手动修改过
    private boolean themeDirty = false;
    //来源页面
    private String sourceFrom;
    //程序自动设置主题时跳过修改标记
    private boolean skipThemeWatch = false;
    //添加文件需要的文件路径
    private ArrayList<String> selectedPaths = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_contract;
    }


    @Override
    protected void onResume() {
        // Reapplied on every resume: the keyboard starts hidden, and ADJUST_RESIZE shrinks the
        // window when the keyboard opens so the lower inputs are not covered.
        super.onResume();
        //设置键盘模式与键盘遮挡问题
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * A visible progress bar means an upload, removal or create request is still running, so
     * confirm, order and signer taps are ignored then; the add-file icon is instead blocked by
     * setClickable(false) during uploads.
     */
    @OnClick({R.id.rl_signer_person, R.id.btn_confirm, R.id.iv_back, R.id.iv_add_file, R.id.rl_order})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                //点击返回
                finish();
                break;
            case R.id.btn_confirm:
                //点击完成
                if (pbLoadingCreate.getVisibility() == View.VISIBLE) {
                    return;
                }
                //合同主题
                if (StringUtils.isEmpty(etContractTheme.getText().toString())) {
                    ToastUtil.showShort(getResources().getString(R.string.contract_theme_not_null));
                    return;
                }
                //合同签署人
                if (null != signers) {
                    if (signers.size() > 10) {
                        ToastUtil.showShort(getResources().getString(R.string.signer_to_much));
                        return;
                    }
                }
                //合同文件
                if (docs.size() <= 0) {
                    ToastUtil.showShort(getResources().getString(R.string.no_upload_file));
                    return;
                }
                // buildSignJson only ever sets hasSigner to true, so it is reset first; without
                // the reset a box ticked in an earlier attempt would still count after being
                // unticked.
                hasSigner = false;
                //构建合同Json字符串
                final String json = buildSignJson();
                //判断合同是否有人签名
                if (hasSigner) {
                    //判断合同是是否有签署人
                    if (null != signers && signers.size() <= 0) {
                        new ConfirmDialog(this, new ConfirmCallback() {
                            @Override
                            public void callback(int status) {
                                if (status == 1) {
                                    // json is final and captured here, so the dialog sends exactly
                                    // the payload built when confirm was tapped, even if fields
                                    // change while the dialog is open.
                                    mPresenter.createContractRequest(json);
                                }
                            }
                        }).setContent(getResources().getString(R.string.no_sign)).setSureMessage(getResources().getString(R.string.continued)).show();
                    } else {
                        mPresenter.createContractRequest(json);
                    }
                } else {
                    ToastUtil.showShort(getResources().getString(R.string.no_signer));
                }
                break;

            case R.id.rl_order:
                //点击签署顺序
                if (pbLoadingCreate.getVisibility() == View.VISIBLE) {
                    return;
                }
                showOrderDialog();
                break;
            case R.id.rl_signer_person:
                if (pbLoadingCreate.getVisibility() == View.VISIBLE) {
                    return;
                }
                //点击签署人
                //隐藏键盘
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                showSignerOptions();
                break;
            case R.id.iv_add_file:
                //点击添加文件
                //隐藏键盘
                InputMethodManager inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethod != null) {
                    inputMethod.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                // Same keyboard handling as the signer branch; this branch has no progress-bar
                // guard, because uploads make ivAddFile non-clickable instead.
                showFileOptions();
                break;

            default:
                break;
        }

    }

    //构建签署合同需要的字符串
    private String buildSignJson() {
        // Produces {contract_id, sign_order, contract_subject, contract_message, signers:[{mobile,
        // event_type}]} with the originator first and then the added signers in list order;
        // event_type is 1 for a party whose sign box is ticked and 2 otherwise. Example:
        // originator ticked and one added signer unticked give signers [{mobile: originator,
        // event_type: 1}, {mobile: added, event_type: 2}] and set hasSigner. A JSONException is
        // only printed, so the returned string then holds whatever was put before it.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("contract_id", contractEntity.getContractId());
            // 1 for ordered signing and 0 for free signing, set by the order dialog or, for
            // template contracts, by the contract info in initView.
            jsonObject.put("sign_order", signOrder);
            jsonObject.put("contract_subject", etContractTheme.getText().toString());
            jsonObject.put("contract_message", etMessage.getText().toString());
            JSONArray signerArray = new JSONArray();

            JSONObject originatorJson = new JSONObject();
            originatorJson.put("mobile", originator.getPhone());
            originatorJson.put("event_type", cbOriginatorSign.isChecked() ? 1 : 2);
            if (cbOriginatorSign.isChecked()) {
                hasSigner = true;
            }
            signerArray.put(originatorJson);
            for (int i = 0; i < signers.size(); i++) {
                JSONObject signer = new JSONObject();
                signer.put("mobile", signers.get(i).getPhone());
                signer.put("event_type", signers.get(i).isSign() ? 1 : 2);
                signerArray.put(signer);
                if (signers.get(i).isSign()) {
                    hasSigner = true;
                }
            }
            jsonObject.put("signers", signerArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }


    //展开添加文件弹窗
    private void showFileOptions() {
        // Opens a full-screen focusable popup with local file, album and camera choices, all
        // routed to onClick; outside touches do not close it, so only the close icon or a choice
        // dismisses it.
        View view = LayoutInflater.from(this).inflate(R.layout.sign_layout_v2, null);
        filePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView tvUseLocalFile = view.findViewById(R.id.tv_use_local_file_v2);
        TextView tvUsePicUpload = view.findViewById(R.id.tv_use_pic_upload_v2);
        TextView tvTakePicUpload = view.findViewById(R.id.tv_take_pic_upload_v2);
        ImageView closePopup = view.findViewById(R.id.iv_close_popup_v2);

        tvUseLocalFile.setOnClickListener(this);
        tvUsePicUpload.setOnClickListener(this);
        tvTakePicUpload.setOnClickListener(this);
        closePopup.setOnClickListener(this);

        //设置外部是否可触摸
        filePopup.setOutsideTouchable(false);
        //设置背景
        filePopup.setBackgroundDrawable(new BitmapDrawable());
        filePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

    }


    /**
     * Shows a full-width popup at the bottom with cancel, manual entry, phone book and
     * saved-contact choices; unlike the file popup, a touch outside closes it.
     */
    private void showSignerOptions() {
        View view = LayoutInflater.from(this).inflate(R.layout.add_contract_signer, null);
        signerPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvHandleAdd = view.findViewById(R.id.tv_handle_add);
        TextView tvLocalAdd = view.findViewById(R.id.tv_local_add_signer);
        TextView tvContactAdd = view.findViewById(R.id.tv_contact_add_signer);

        tvCancel.setOnClickListener(this);
        tvHandleAdd.setOnClickListener(this);
        tvLocalAdd.setOnClickListener(this);
        tvContactAdd.setOnClickListener(this);

        //设置外部是否可触摸
        signerPopup.setOutsideTouchable(true);
        //设置背景
        signerPopup.setBackgroundDrawable(new BitmapDrawable());
        signerPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Dispatches results by request code; each branch also checks a result code except the camera
     * branch (15), which only checks that data and its extras exist. Each file branch empties
     * selectedPaths before filling it, so earlier selections are not sent again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of SelectSignerActivity, started with SIGN_REQUEST_CODE from onClick; result code
        // 1 carries the full selection in the AddSigner bundle.
        if (requestCode == SIGN_REQUEST_CODE && resultCode == 0x1) {
            Bundle bundle = data.getBundleExtra("AddSigner");
            if (bundle != null) {
                List<ContactUserBean> contactUserBeanList = bundle.getParcelableArrayList("CreateContractAddSigner");

                //此循環用于筛选出未存在于签署人列表的联系人
                for (int i = 0; i < contactUserBeanList.size(); i++) {
                    boolean needAdd = true;
                    for (int j = 0; j < signers.size(); j++) {
                        if (contactUserBeanList.get(i).getPhone().equals(signers.get(j).getPhone())) {
                            needAdd = false;
                            break;
                        }
                    }

                    if (needAdd) {
                        signers.add(contactUserBeanList.get(i));
                    }
                }

                //保留已选中或Id为-1的联系人
                List<ContactUserBean> keepList = new ArrayList<ContactUserBean>();
                keepList.clear();
                for (int i = 0; i < signers.size(); i++) {
                    boolean needKeep = false;
                    if (contactUserBeanList.size() > 0) {
                        for (int j = 0; j < contactUserBeanList.size(); j++) {
                            if (signers.get(i).getPhone().equals(contactUserBeanList.get(j).getPhone())) {
                                needKeep = true;
                                break;
                            } else if (signers.get(i).getId() == -1) {
                                needKeep = true;
                                break;
                            }
                        }
                    } else {
                        if (signers.get(i).getId() == -1) {
                            needKeep = true;
                        }
                    }
                    if (needKeep) {
                        keepList.add(signers.get(i));
                    }
                }
                signers.clear();
                signers.addAll(keepList);
                contactAdapter.notifyDataSetChanged();
            } else {
                // Without the bundle the signer list is left as it was.
                ToastUtil.showShort("bundle 为空");
            }

        } else if (requestCode == OPEN_CONTACT_REQUEST_CODE && resultCode == RESULT_OK) {
            //获取系统通讯录的联系人
            handleContactPick(data);
        } else if (requestCode == HANDlE_CONTRACT_REQUEST_CODE && resultCode == HANDlE_CONTRACT_REQUEST_CODE) {
            //手动输入的添加联系人
            ContactUserBean userBean = data.getParcelableExtra("NeedHandleAddContactSigner");
            // The originator's phone is refused here with a toast; addSigner then drops any phone
            // already among the signers.
            if (!userBean.getPhone().equals(originator.getPhone())) {
                addSigner(userBean.getName(), userBean.getPhone());
            } else {
                ToastUtil.showLong(getResources().getString(R.string.already_contract_signer));
            }

        } else if (requestCode == 15) {
            //拍照添加文件逻辑---处理
            if (data != null && data.getExtras() != null) {
                String filePath = data.getStringExtra("photoPath");
                if (!StringUtils.isEmpty(filePath)) {
                    // lastIndexOf keeps the slash, so /a/b/x.jpg gives saveName /x.jpg;
                    // BitmapUtils returns the path of the processed image, and that path is
                    // uploaded as the only file.
                    String saveName = filePath.substring(filePath.lastIndexOf("/"), filePath.length());
                    String fileName = BitmapUtils.decodeBitmapFromTakePic(filePath, saveName);
                    selectedPaths.clear();
                    selectedPaths.add(fileName);
                    uploadFiles(selectedPaths);
                }
            }
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            //相册选择添加文件逻辑---处理
            selectedPaths.clear();
            // select_result holds the paths chosen in the image picker started by openImagePicker
            // with request code 4; all of them are uploaded in one request.
            selectedPaths.addAll(data.getStringArrayListExtra("select_result"));
            //添加文件到合同
            uploadFiles(selectedPaths);
        } else if (requestCode == 105 && resultCode == 1007) {
            //模板选择跳转逻辑---处理
            Bundle bundle = data.getBundleExtra("bundle");
            selectedPaths.clear();
            // The template screen returns the chosen items under addFiles; they go to
            // addTemplates, which sends them as tpl_id values instead of uploading files.
            selectedPaths.addAll((ArrayList<String>) bundle.getSerializable("addFiles"));
            addTemplates(selectedPaths);
        } else if (requestCode == 104 && resultCode == 1006) {
            //本地文件选择跳转逻辑---处理
            Bundle fileBundle = data.getBundleExtra("bundle");
            selectedPaths.clear();
            // The local file screen uses the same bundle layout as the template screen, but these
            // entries are file paths and are uploaded.
            selectedPaths.addAll((ArrayList<String>) fileBundle.getSerializable("addFiles"));
            uploadFiles(selectedPaths);
        }
    }

    /**
     * Wraps a string as a text/plain part, so contract_id travels as a plain multipart field next
     * to the file parts.
     */
    private static RequestBody createTextBody(String descriptionString) {

        return RequestBody.create(MediaType.parse("text/plain"), descriptionString);
    }

    //上传多个文件到服务器
    private void uploadFiles(ArrayList<String> paths) {

        // Sends one multipart request for all paths: a contract_id field plus one doc_file part
        // per path, each named after its file. It returns early with a toast when there is no
        // network, leaving the screen untouched.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(getResources().getString(R.string.no_network));
            return;
        }

        String contractIdString = contractEntity.getContractId();
        Map<String, RequestBody> hashMap = new HashMap<String, RequestBody>();

        hashMap.put("contract_id", createTextBody(contractIdString));

        List<MultipartBody.Part> parts = new ArrayList<>(paths.size());
        // 上传的多个文件
        for (String path : paths) {
            File file = new File(path);
            //根据类型的不同生成不同的RequestBody 这里是二进制类型
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            parts.add(MultipartBody.Part.createFormData("doc_file", file.getName(), requestBody));
        }

        // The progress bar and the non-clickable add icon stay until the handler receives what 4
        // or -1; both of those cases show the icon as clickable again.
        pbLoadingCreate.setVisibility(View.VISIBLE);
        ivAddFile.setClickable(false);

        //对设置好参数的request封装成call
        ApiService request = ApiClient.getRetrofit().create(ApiService.class);
        Call<AddedFileEntity> call = request.addDocument(hashMap, parts);
        call.enqueue(new Callback<AddedFileEntity>() {
            @Override
            public void onResponse(Call<AddedFileEntity> call, Response<AddedFileEntity> response) {
                // Result mapping, shared with addTemplates and removeDocument: HTTP 200 with
                // result_code 0 is success; a non-zero result_code passes the server's code and
                // message; a null body or any other HTTP status passes the HTTP code; a network
                // failure uses 400. Example: HTTP 500 posts what -1 with arg1 500.
                if (response.code() == 200) {
                    AddedFileEntity addedFileEntity = response.body();
                    if (null != addedFileEntity) {
                        if (addedFileEntity.result_code == 0) {
                            // handler is null only after onDestroy, so a response arriving after
                            // the screen is gone is dropped.
                            if (handler != null) {
                                Message message = Message.obtain();
                                message.what = 4;
                                // The added document list goes to handler case 4, which appends it
                                // to docs and may extend the subject.
                                message.obj = addedFileEntity.getAddedFileBeans();
                                handler.sendMessage(message);
                            }
                        } else {
                            if (handler != null) {
                                Message message = Message.obtain();
                                message.what = -1;
                                message.arg1 = addedFileEntity.result_code;
                                message.obj = addedFileEntity.result_msg;
                                handler.sendMessage(message);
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
            public void onFailure(Call<AddedFileEntity> call, Throwable t) {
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


    /**
     * 添加模板
     *
     * @param tpl_id 模板id
     */
    private void addTemplates(ArrayList<String> tpl_id) {
        // Requires a network connection; without one it only shows a toast.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(getResources().getString(R.string.no_network));
            return;
        }
        String tplIdList = "";
        // Joins the ids with a trailing comma after each one, for example [3, 8] gives 3,8, which
        // is sent as tpl_id together with contract_id.
        for (int i = 0; i < tpl_id.size(); i++) {
            tplIdList = tplIdList + tpl_id.get(i) + ",";
        }

        String contractIdString = contractEntity.getContractId();
        Map<String, Object> map = new HashMap<>();
        map.put("contract_id", contractIdString);
        map.put("tpl_id", tplIdList);

        pbLoadingCreate.setVisibility(View.VISIBLE);
        ivAddFile.setClickable(false);

        //对设置好参数的request封装成call
        ApiService request = ApiClient.getRetrofit().create(ApiService.class);
        // The reply has the same AddedFileEntity shape as an upload, so added templates reach docs
        // through the same handler case 4.
        Call<AddedFileEntity> call = request.addModel(map);
        call.enqueue(new Callback<AddedFileEntity>() {
            @Override
            public void onResponse(Call<AddedFileEntity> call, Response<AddedFileEntity> response) {
                if (response.code() == 200) {
                    AddedFileEntity addedFileEntity = response.body();
                    if (null != addedFileEntity) {
                        if (addedFileEntity.result_code == 0) {
                            if (handler != null) {
                                Message message = Message.obtain();
                                message.what = 4;
                                message.obj = addedFileEntity.getAddedFileBeans();
                                handler.sendMessage(message);
                            }
                        } else {
                            if (handler != null) {
                                Message message = Message.obtain();
                                message.what = -1;
                                message.arg1 = addedFileEntity.result_code;
                                message.obj = addedFileEntity.result_msg;
                                handler.sendMessage(message);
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
            public void onFailure(Call<AddedFileEntity> call, Throwable t) {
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

    //用于接收返回数据---获取当前选中联系人的信息
    private void handleContactPick(Intent data) {
        //得到ContentResolver对象
        ContentResolver contentResolver = getContentResolver();
        //取得选中联系人的光标
        Cursor cursor = managedQuery(data.getData(), null, null, null, null);
        //移动到第一项
        cursor.moveToFirst();
        // The _ID of the contact picked in the phone book; it keys the phone-number query that
        // follows.
        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
        List<String> numbers = new ArrayList<String>();
        String userName = "";
        // Collects every phone number stored for that contact with spaces removed; userName is
        // taken from the last row read, and the cursor is closed afterwards.
        while (phoneCursor.moveToNext()) {
            String userPhone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            //去掉电话中的空格
            userPhone = userPhone.replaceAll(" ", "");
            numbers.add(userPhone);
            userName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        }
        phoneCursor.close();
        // Several numbers open a chooser, a single number is added directly after
        // PhoneUtils.trimTelNum, and a contact with no number adds nothing.
        if (numbers.size() > 1) {
            showContactNumbers(userName, numbers);
        } else if (numbers.size() == 1) {
            addSigner(userName, PhoneUtils.trimTelNum(numbers.get(0)));
        }
    }

    /**
     * Shows a full-screen list of the contact's numbers with the first row's radio pre-checked;
     * tapping any row adds that number under the contact's name and closes the popup.
     */
    private void showContactNumbers(final String name, final List<String> numbers) {
        View view = LayoutInflater.from(this).inflate(R.layout.select_contact_number, null);
        contactPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        RecyclerView rvContacts = view.findViewById(R.id.rv_contacts);

        rvContacts.setHasFixedSize(true);
        rvContacts.setItemAnimator(new DefaultItemAnimator());
        rvContacts.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvContacts.setAdapter(new BaseRecyclerAdapter<String>(this, R.layout.select_contacts_item, numbers) {
            @Override
            public void convert(final RecyclerViewHolder holder, String item, final int position) {
                holder.setText(R.id.tv_user_number, numbers.get(position));
                if (position == 0) {
                    RadioButton rbOrder = holder.getView(R.id.rb_order);
                    rbOrder.setChecked(true);
                }
                holder.setOnClickListener(R.id.ll_contacts, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSigner(name, PhoneUtils.trimTelNum(numbers.get(position)));
                        contactPopup.dismiss();
                    }
                });
            }
        });

        //设置外部是否可触摸
        contactPopup.setOutsideTouchable(false);
        //设置背景
        contactPopup.setBackgroundDrawable(new BitmapDrawable());
        contactPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Adds one signer with id -1, so the prune step in onActivityResult keeps it, and with signing
     * on by default. A phone already in signers is skipped silently; the originator's phone shows
     * already_contract_signer and is skipped. Example: adding the originator's own number leaves
     * signers unchanged apart from the toast.
     */
    private void addSigner(String name, String phone) {
        boolean hasAdd = false;
        for (int i = 0; i < signers.size(); i++) {
            if (signers.get(i).getPhone().equals(phone)) {
                hasAdd = true;
                break;
            }
        }

        if (phone.equals(originator.getPhone())) {
            ToastUtil.showLong(getResources().getString(R.string.already_contract_signer));
            hasAdd = true;
        }
        if (!hasAdd) {
            ContactUserBean userBean = new ContactUserBean();
            userBean.setId(-1);
            userBean.setName(name);
            userBean.setPhone(phone);
            userBean.setSign(true);

            signers.add(userBean);
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the views inside the signer popup, file popup and order dialog, which register this
     * activity as their listener when they are inflated.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                //点击取消
                signerPopup.dismiss();
                break;
            case R.id.tv_handle_add:
                //点击手动添加  ---合同签署人手动添加
                signerPopup.dismiss();
                Intent handleAddIntent = new Intent(this, AddContactActivity.class);
                handleAddIntent.putExtra("HandleAddContactSigner", true);
                startActivityForResult(handleAddIntent, HANDlE_CONTRACT_REQUEST_CODE);
                break;
            case R.id.tv_local_add_signer:
                //点击手机通讯录
                signerPopup.dismiss();
                // With READ_CONTACTS granted the system contact picker opens at once; otherwise
                // permission is requested with code 102, and onRequestPermissionsResult opens the
                // picker after a grant.
                if (PermissionUtils.isPermissionGranted(new String[]{Manifest.permission.READ_CONTACTS})) {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, OPEN_CONTACT_REQUEST_CODE);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 102);
                }
                break;
            case R.id.tv_contact_add_signer:
                //从选中联系人中添加
                signerPopup.dismiss();
                //创建合同前已经选择的签署人signers
                Intent alreadyIntent = new Intent(this, SelectSignerActivity.class);
                //传递创建合同已经选择的签署人
                Bundle bundle = new Bundle();
                // signers is created as an ArrayList, so the cast holds; the current signers are
                // passed so the selection screen knows who is already chosen.
                bundle.putParcelableArrayList("CreateContractAddedSigner", (ArrayList<? extends Parcelable>) signers);
                alreadyIntent.putExtra("AddedSigner", bundle);

                startActivityForResult(alreadyIntent, SIGN_REQUEST_CODE);
                break;
            case R.id.tv_take_pic_upload_v2:
                //选择拍照上传
                filePopup.dismiss();
                openCamera();
                break;

            case R.id.tv_use_local_file_v2:
                //选择本地文件
                filePopup.dismiss();
                Intent localFile = new Intent(CreateContractActivity.this, FileSelectActivity.class);
                localFile.putExtra("addFile", true);
                // The local file screen is told how many documents the contract already has.
                localFile.putExtra("addedFileNum", docs.size());
                startActivityForResult(localFile, 104);
                break;
            case R.id.tv_use_pic_upload_v2:
                //选择相册上传
                filePopup.dismiss();
                openImagePicker();
                break;
            case R.id.tv_use_model:
                //选择模板上传
                filePopup.dismiss();
                Intent model = new Intent(CreateContractActivity.this, ModelSelectActivity.class);
                model.putExtra("addFile", true);
                model.putExtra("addedFileNum", docs.size());
                startActivityForResult(model, 105);
                break;

            case R.id.iv_close_popup_v2:
                filePopup.dismiss();
                break;

            //顺序签署  1
            case R.id.rl_order_sign:
                // Ordered signing: shown in tvOrder and sent as sign_order 1.
                signOrder = 1;
                tvOrder.setText(getResources().getString(R.string.contract_sign_order));
                if (orderDialog != null) {
                    orderDialog.dismiss();
                }
                break;
            //自由签署  0
            case R.id.rl_freedom_sign:
                // Free signing: shown in tvOrder and sent as sign_order 0.
                signOrder = 0;
                tvOrder.setText(getResources().getString(R.string.contract_sign_freedom));
                if (orderDialog != null) {
                    orderDialog.dismiss();
                }
                break;



            default:
                break;
        }

    }

    /**
     * Needs external storage; it starts CameraTrickActivity with a generated photo name and
     * request code 15, whose result is handled by the requestCode == 15 branch of
     * onActivityResult.
     */
    private void openCamera() {
        if (SdCardUtils.SDCardExist()) {
            // 进入拍照页面
            int requestCode = 15;
            Intent camera = new Intent(this, CameraTrickActivity.class);
            //图片名称  
            String imageName = BitmapUtils.getPhotoFileName();
            camera.putExtra("albumName", imageName);
            camera.putExtra("requestCode", requestCode);
            startActivityForResult(camera, requestCode);
        } else {
            ToastUtil.showShort(getResources().getString(R.string.external_unavailable));
        }

    }

    /**
     * 打开图片选择器
     */
    private void openImagePicker() {
        //选择图片最大数量
        int availableCount = 5 - docs.size();
        // At most 5 documents are allowed in all, so the picker is limited to 5 minus the current
        // count, for example 3 documents allow 2 more images; origin gets the just-cleared list,
        // so nothing starts selected.
        ImageSelectorBuilder imageSelectorBuilder = ImageSelectorBuilder.create(this);

        imageSelectorBuilder.showCamera(false);

        //最大选择图片数量
        imageSelectorBuilder.count(availableCount);
        //多选模式
        imageSelectorBuilder.multi();
        //已选择的图片路径
        selectedPaths.clear();
        imageSelectorBuilder.origin(selectedPaths);
        //跳转到图片选择器
        imageSelectorBuilder.start(CreateContractActivity.this, 4);

    }

    //展开顺序选择弹窗
    private void showOrderDialog() {
        // Builds the order dialog with its radio buttons matching signOrder; the two rows report
        // to onClick, which stores the choice and dismisses the dialog.
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.order_layout, null);
        build.setView(view);
        build.setCancelable(true);
        RelativeLayout orderSign = view.findViewById(R.id.rl_order_sign);
        RelativeLayout freedomSign = view.findViewById(R.id.rl_freedom_sign);
        orderSign.setOnClickListener(this);
        freedomSign.setOnClickListener(this);
        RadioButton rbOrder = view.findViewById(R.id.rb_order);
        RadioButton rbFreedom = view.findViewById(R.id.rb_freedom);
        if(signOrder != 1){
            rbOrder.setChecked(false);
            rbFreedom.setChecked(true);
        }else{
            rbOrder.setChecked(true);
            rbFreedom.setChecked(false);
        }
        orderDialog = build.create();
        orderDialog.show();
        WindowManager windowManager = getWindowManager();

        Display display = windowManager.getDefaultDisplay();

        WindowManager.LayoutParams lp = orderDialog.getWindow().getAttributes();
        // After show, the dialog width is set to 80% of the display width, for example 1080 px
        // gives 864 px.
        lp.width = (int) (display.getWidth() * 0.8);

        orderDialog.getWindow().setAttributes(lp);
    }


    @Override
    public void initPresenter() {
        // Connects the presenter to this view and the model, so the presenter's calls come back
        // through the IContractView methods below.
        mPresenter.setVM(this, mModel);
    }


    @Override
    public void initView() {

        // Reads the contract from the Intent and fills the screen, then builds both adapters over
        // signers and docs and attaches the subject watcher.
        tvTitle.setText(getResources().getString(R.string.contract_create));

        Intent intent = getIntent();
        if (intent != null) {
            //返回创建的合同
            contractEntity = intent.getParcelableExtra("CreateContract");
            //合同包含的文件信息列表
            docs = contractEntity.getContractCreateDocs();
            // 5 documents is the cap, so the add icon is hidden once 5 or more are present;
            // handler cases 3 and 4 repeat this check after each change.
            if (docs.size() >= 5) {
                ivAddFile.setVisibility(View.GONE);
            } else {
                ivAddFile.setVisibility(View.VISIBLE);
            }
            //发起方
            originator = new ContactUserBean();
            // The contract's creating signer becomes the originator shown at the top; its sign
            // flag is set only for template contracts below.
            originator.setName(contractEntity.getContractCreateSigner().getSignerName());
            originator.setPhone(contractEntity.getContractCreateSigner().getSignerPhone());
            tvOriginatorName.setText(originator.getName());
            tvOriginatorPhone.setText(originator.getPhone());

            // The subject is set before the TextWatcher is attached further down, so this first
            // setText neither shows the delete icon nor touches themeDirty.
            etContractTheme.setText(contractEntity.getContractTheme());
            sourceFrom = intent.getStringExtra("from");

            //模板创建合同
            if ("modelActivity".equals(sourceFrom)) {
                //如果是模版创建合同，则不能添加文档
                ivAddFile.setVisibility(View.GONE);

                //签署顺序
                signOrder = contractEntity.getContractCreateInfo().getContractSignOrder();
                // For template contracts, the order, the signers and their sign flags come from
                // the contract data instead of the defaults.
                tvOrder.setText(signOrder == 0 ? R.string.contract_sign_freedom : R.string.contract_sign_order);
                //签署人
                List<ContractCreateSigner> signerList = contractEntity.getContractCreateSignerArray();

                if (!(signerList == null || signerList.size() == 0)) {
                    for (int i = 0; i < signerList.size(); i++) {
                        ContactUserBean signer = new ContactUserBean();
                        ContractCreateSigner createSigner = signerList.get(i);
                        // Template signers get id -1 so that the prune step in onActivityResult
                        // keeps them after the selection screen returns.
                        signer.setId(-1);
                        signer.setName(createSigner.getSignerName());
                        signer.setPhone(createSigner.getSignerPhone());
                        // Event type 1 means the party signs, matching the event_type 1 that
                        // buildSignJson sends for a ticked box.
                        signer.setSign(createSigner.getSignerEventType() == 1);
                        signers.add(signer);
                    }
                }
                originator.setSign(contractEntity.getContractCreateSigner().getSignerEventType() == 1);
                cbOriginatorSign.setChecked(originator.isSign());
            }
        }


        // Each signer row shows name and phone; its checkbox writes straight into the bean that
        // buildSignJson reads, and the operate button closes the swipe menu and removes that bean
        // from signers.
        rvPerson.setHasFixedSize(true);
        rvPerson.setItemAnimator(new DefaultItemAnimator());
        rvPerson.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        contactAdapter = new BaseRecyclerAdapter<ContactUserBean>(this, R.layout.general_contact_item, signers) {
            @Override
            public void convert(final RecyclerViewHolder holder, final ContactUserBean item, int position) {
                holder.setText(R.id.tv_contact_name, item.getName());
                holder.setText(R.id.tv_contact_phone, item.getPhone());
                final CheckBox cbIsSign = holder.getView(R.id.cb_signer);
                cbIsSign.setChecked(item.isSign());
                cbIsSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.setSign(cbIsSign.isChecked());
                    }
                });
                holder.setOnClickListener(R.id.tv_contact_operate, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SwipeDelMenuLayout swipeDelMenuLayout = holder.getView(R.id.sdm_parent);
                        swipeDelMenuLayout.quickClose();
                        signers.remove(item);
                        contactAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        rvPerson.setAdapter(contactAdapter);


        // Each document row shows its name, opens the viewer, deletes after confirmation, and
        // offers online editing when the document allows it.
        rvFiles.setHasFixedSize(true);
        rvFiles.setItemAnimator(new DefaultItemAnimator());
        rvFiles.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        docAdapter = new BaseRecyclerAdapter<ContractCreateDoc>(this, R.layout.contract_files_item, docs) {
            @Override
            public void convert(final RecyclerViewHolder holder, final ContractCreateDoc item, final int position) {
                holder.setText(R.id.tv_file_name, item.getDocumentName());
                TextView btn_edit = holder.getView(R.id.tv_edit_file);

                // Only the value 0 enables editing; any other value, null included, disables the
                // edit button.
                if ("0".equals(item.getDocumentAllow())) {
                    btn_edit.setEnabled(true);
                } else {
                    //不允许编辑状态
                    btn_edit.setEnabled(false);
                }
                //点击文件的名称
                holder.setOnClickListener(R.id.tv_file_name, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // While an upload or template addition is running, ivAddFile is
                        // non-clickable, so viewing and deleting documents are refused until the
                        // handler re-enables it.
                        if (ivAddFile.isClickable()) {
                            // The viewer URL is the base_url resource followed by the viewer path
                            // and the document id.
                            String webViewUrl = getString(R.string.base_url) + "mapi/common/viewer?document_id=" + item.getDocumentId();
                            Intent webView = new Intent(CreateContractActivity.this, WebViewActivity.class);
                            webView.putExtra("web_url", webViewUrl);
                            webView.putExtra("signWebSort", 3);
                            webView.putExtra("signContractName", item.getDocumentName());
                            startActivity(webView);
                        }
                    }
                });
                //点击删除文件
                holder.setOnClickListener(R.id.btn_delete_left, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ivAddFile.isClickable()) {
                            SwipeDelMenuLayout swipeDelMenuLayout = holder.getView(R.id.sdm_files_layout);
                            swipeDelMenuLayout.quickClose();
                            new ConfirmDialog(CreateContractActivity.this, new ConfirmCallback() {
                                @Override
                                public void callback(int status) {
                                    if (status == 1) {
                                        // Deletion happens only after the server confirms; the
                                        // handler then removes the entry from docs in case 3.
                                        removeDocument(item.getDocumentId());
                                    }
                                }
                            }).setContent(getResources().getString(R.string.delete_file_check)).show();
                        }
                    }
                });
                //点击编辑
                holder.setOnClickListener(R.id.tv_edit_file, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Editing is not guarded by the upload state; the request's reply opens
                        // the editor through handler case 5.
                        editDocument(item.getDocumentId(), item.getDocumentName());
                    }
                });
            }
        };
        rvFiles.setAdapter(docAdapter);


        // Keeps the comma-joined subject on one line, scrolling sideways when it is long.
        etContractTheme.setHorizontallyScrolling(true);
        etContractTheme.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon is visible only while the subject has text.
                if (etContractTheme.getText().toString().length() > 0) {
                    iv_delete_theme.setVisibility(View.VISIBLE);
                } else {
                    iv_delete_theme.setVisibility(View.GONE);
                }
                // themeDirty marks the subject as edited by hand: it is set when an unflagged
                // change empties the subject while documents exist, or when any text is present
                // with no documents. skipThemeWatch exempts the one setText done by handler case 3
                // and is cleared on every change. Example: with docs [a.pdf] and subject a,
                // deleting the last character sets themeDirty, so later additions no longer
                // rewrite the subject. Other edits are found later, when the handler compares the
                // subject with the document names.
                if (!skipThemeWatch) {
                    if (etContractTheme.getText().toString().length() <= 0) {
                        if (docs.size() > 0) {
                            themeDirty = true;
                        }
                    }
                }
                skipThemeWatch = false;
                if (etContractTheme.getText().toString().length() > 0) {
                    if (docs.size() <= 0) {
                        themeDirty = true;
                    }
                }
            }
        });
        iv_delete_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing marks the subject as edited by hand before emptying it, so later
                // additions leave it empty instead of rebuilding it from file names.
                themeDirty = true;
                etContractTheme.setText("");
            }
        });
    }

    /**
     * Asks the server for an online-edit URL for one document; on success it posts what 5 with url
     * and fileName in the message Bundle, and handler case 5 opens WebViewActivity with them.
     */
    private void editDocument(String documentId, final String documentName) {
        Map<String, Object> map = new HashMap<>();
        map.put("document_id", documentId);

        ApiService request = ApiClient.getRetrofit().create(ApiService.class);
        Call<FileEditEntity> fileEditCall = request.editOnline(map);
        fileEditCall.enqueue(new Callback<FileEditEntity>() {
            @Override
            public void onResponse(Call<FileEditEntity> call, Response<FileEditEntity> response) {
                FileEditEntity fileEditEntity;
                Message message = Message.obtain();
                if (response.code() == 200) {
                    fileEditEntity = response.body();
                    if (0 == fileEditEntity.result_code) {
                        message.what = 0x5;
                        Bundle bundle = new Bundle();
                        bundle.putString("url", fileEditEntity.url);
                        bundle.putString("fileName", documentName);

                        message.setData(bundle);
                    } else {
                        message.what = -1;
                        message.obj = fileEditEntity.result_msg;
                    }
                } else {
                    message.what = -1;
                    message.obj = "服务器响应失败";
                }
                // A single Message serves every branch; arg1 is left 0 on the error paths, so the
                // handler shows those messages as a toast instead of sending the user to log in.
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<FileEditEntity> call, Throwable t) {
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


    /**
     * Asks the server to remove one document from this contract; on success it posts what 3 with
     * the id, and handler case 3 finds the entry in docs, adjusts the subject if needed and
     * removes it.
     */
    private void removeDocument(final String fileId) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showShort(getResources().getString(R.string.no_network));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        String contractId = contractEntity.getContractId();

        map.put("contract_id", contractId);
        map.put("doc_id", fileId);

        // Only the progress bar is shown here; the add icon stays clickable during a removal.
        pbLoadingCreate.setVisibility(View.VISIBLE);

        ApiService request = ApiClient.getRetrofit().create(ApiService.class);
        Call<BaseEntity> call = request.removeDocument(map);
        call.enqueue(new Callback<BaseEntity>() {
            @Override
            public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {
                BaseEntity baseEntity;
                if (response.code() == 200) {
                    baseEntity = response.body();
                    if (baseEntity != null) {
                        //result_code为0时说明删除成功
                        if (baseEntity.result_code == 0) {
                            if (handler != null) {
                                Message message = Message.obtain();
                                message.what = 3;
                                message.obj = fileId;
                                handler.sendMessage(message);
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
                    } else {
                        if (handler != null) {
                            Message message = Message.obtain();
                            message.what = -1;
                            message.arg1 = response.code();
                            message.obj = "服务器响应失败";
                            handler.sendMessage(message);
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

    /**
     * Empty here; nothing on this screen reacts to an empty state.
     */
    @Override
    public void showEmpty() {

    }


    /**
     * Empty here; this screen's contract comes from the launching Intent in initView.
     */
    @Override
    public void showContractEntity(ContractCreateEntity contractEntity) {

    }

    /**
     * The presenter's loading, stop and error calls go through the handler, so the UI changes run
     * on the main thread whichever thread the presenter calls from.
     */
    @Override
    public void showLoading(String msg) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = msg;
            handler.sendMessage(message);
        }
    }

    @Override
    public void stopLoading() {
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void showErrorTip(int code, String msg) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = -1;
            message.arg1 = code;
            message.obj = msg;
            handler.sendMessage(message);
        }
    }


    /**
     * Called when the contract is created; url and isSignWithAccount travel to handler case 2,
     * which opens the signing page.
     */
    @Override
    public void showContractSignData(String url, int isSignWithAccount) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 2;
            message.obj = url;
            message.arg1 = isSignWithAccount;
            handler.sendMessage(message);
        }
    }


    /**
     * Code 102 is the READ_CONTACTS request made from onClick; a grant opens the contact picker at
     * once, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, OPEN_CONTACT_REQUEST_CODE);
        }
    }

    /**
     * Static nested handler holding the activity through a WeakReference, so pending messages do
     * not keep a closed screen alive; it is created during field initialisation and therefore uses
     * the Looper of the thread that builds the activity.
     */
    private static class ActivityHandler extends Handler {

        private final WeakReference<CreateContractActivity> activityRef;

        public ActivityHandler(CreateContractActivity activity) {
            this.activityRef = new WeakReference<CreateContractActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CreateContractActivity activity = activityRef.get();
            // If the activity has already been collected, the message is ignored.
            if (activity != null) {
                switch (msg.what) {
                    //显示加载提示
                    case 1:
                        activity.pbLoadingCreate.setVisibility(View.VISIBLE);
                        break;
                    //隐藏加载提示
                    case 0:
                        activity.pbLoadingCreate.setVisibility(View.GONE);
                        break;
                    //显示错误提示
                    case -1:
                        // Every error clears loading and makes the add icon clickable again,
                        // undoing what uploadFiles and addTemplates set.
                        activity.pbLoadingCreate.setVisibility(View.GONE);
                        activity.ivAddFile.setClickable(true);

                        // Code 50003 from any request opens LoginActivity, clears stored data
                        // through AppUtils.exitClearInfo and closes this screen; every other code
                        // only shows msg.obj as a toast.
                        if (msg.arg1 == 50003) {
                            activity.startActivity(LoginActivity.class);
                            ToastUtil.showShort(activity.getResources().getString(R.string.logon_failure));
                            AppUtils.exitClearInfo();
                            activity.finish();
                        } else {
                            ToastUtil.showShort((String) msg.obj);
                        }
                        break;

                    /*
                     *  创建合同成功进入SignContractWebViewActivity
                     *
                     * */
                    case 2:
                        // Opens SignContractWebViewActivity with the URL, the isSignWithAccount
                        // value as signWebSort and the contract id, then closes this screen; an
                        // empty URL only shows a toast.
                        String webViewUrl = (String) msg.obj;
                        int isSignWithAccount = msg.arg1;

                        if (!StringUtils.isEmpty(webViewUrl)) {
                            Intent signWebViewAct = new Intent(activity, SignContractWebViewActivity.class);
                            signWebViewAct.putExtra("web_url", webViewUrl);
                            signWebViewAct.putExtra("signWebSort", isSignWithAccount);
                            signWebViewAct.putExtra("signContractId", activity.contractEntity.getContractId());
                            activity.startActivity(signWebViewAct);
                            activity.finish();
                        } else {
                            ToastUtil.showShort("URL为空");
                        }
                        break;

                    /*
                     * 删除文件id 若果能取到就说明 删除成功
                     * */
                    case 3:
                        activity.pbLoadingCreate.setVisibility(View.GONE);

                        //服务器中的id
                        String fileId = (String) msg.obj;
                        String theme = activity.etContractTheme.getText().toString();
                        //遍历所有的docs
                        for (int i = 0; i < activity.docs.size(); i++) {
                            //是当前删除Id
                            if (activity.docs.get(i).getDocumentId() == fileId) {
                                //标记--合同主题用户手动修改过  ---只有未修改过的情况下才会从主题中删除该文件名
                                if (!activity.themeDirty) {
                                    //通过逗号分隔合同主题
                                    String[] themes = theme.split(",");

                                    // When the subject has not been edited by hand, it must equal
                                    // the document names without extensions in docs order; any
                                    // mismatch sets themeDirty and the subject is left alone.
                                    boolean same = true;
                                    for (int j = 0; j < activity.docs.size(); j++) {
                                        String fileName = activity.docs.get(j).getDocumentName();
                                        String substring = fileName.substring(0, fileName.lastIndexOf("."));
                                        if (j >= themes.length || !substring.equals(themes[j])) {
                                            activity.themeDirty = true;
                                            same = false;
                                            break;
                                        }
                                    }
                                    // Removes the deleted name together with its comma: the only
                                    // document drops the name alone, the last one drops the comma
                                    // before it, and any other drops the comma after it. Example:
                                    // docs [a.pdf, b.doc] with subject a,b; removing b.doc gives
                                    // a, and removing a.pdf gives b.
                                    if (same) {
                                        String name = activity.docs.get(i).getDocumentName();
                                        String newName = name.substring(0, name.lastIndexOf("."));
                                        //唯一的一个文件
                                        if (i == activity.docs.size() - 1 && i == 0) {
                                            theme = theme.replace(newName, "");
                                        } else if (i == activity.docs.size() - 1) {
                                            theme = theme.replace("," + newName, "");
                                        } else {
                                            theme = theme.replace(newName + ",", "");
                                        }
                                        // skipThemeWatch stops this setText from being taken as a
                                        // user edit when it leaves the subject empty; docs still
                                        // holds the removed entry at this point.
                                        activity.skipThemeWatch = true;
                                        activity.etContractTheme.setText(theme);
                                    }
                                }
                                //直接进行删除
                                activity.docs.remove(i);

                                //通知Adapter数据更新
                                activity.docAdapter.notifyDataSetChanged();
                                break;
                            }
                        }


                        // A removal can bring the count below 5, so the add icon may appear again.
                        if (activity.docs.size() >= 5) {
                            activity.ivAddFile.setVisibility(View.GONE);
                        } else {
                            activity.ivAddFile.setVisibility(View.VISIBLE);
                        }


                        break;

                    /*
                     * 添加文件后的逻辑处理
                     *
                     * docs => ContractCreateDoc
                     * addedFileBeans => 添加的文件列表
                     *
                     * */
                    case 4:
                        // Upload or template success: loading ends and the add icon is clickable
                        // again before the new documents are appended.
                        activity.pbLoadingCreate.setVisibility(View.GONE);
                        activity.ivAddFile.setClickable(true); //设置点击
                        List<AddedFileBean> addedFileBeans = (List<AddedFileBean>) msg.obj;
                        String subject = activity.etContractTheme.getText().toString();
                        boolean isNullOrEmpty = StringUtils.isEmpty(subject);
                        //是否需要更新合同主题
                        boolean autoChangeTheme = true;
                        // For each added document, the subject is first checked against the
                        // current docs in order, and a mismatch sets themeDirty and stops
                        // auto-updating; the document is then appended to docs and its name
                        // without extension is added to the working subject.
                        for (int addFileItem = 0; addFileItem < addedFileBeans.size(); addFileItem++) {
                            //首先判断合同主题是否已经被手动修改过
                            if (!isNullOrEmpty) {
                                String[] themes = subject.split(",");
                                //此循环用于判断合同主题是否已经被改过
                                for (int j = 0; j < activity.docs.size(); j++) {
                                    String fileName = activity.docs.get(j).getDocumentName();
                                    String substring = fileName.substring(0, fileName.lastIndexOf("."));
                                    if (j >= themes.length || !substring.equals(themes[j])) {
                                        activity.themeDirty = true;
                                        autoChangeTheme = false;
                                        break;
                                    }
                                }
                            }

                            //新增加的文件
                            ContractCreateDoc addDoc = new ContractCreateDoc();
                            addDoc.setDocumentName(addedFileBeans.get(addFileItem).getDocumentName());
                            addDoc.setDocumentId(addedFileBeans.get(addFileItem).getDocumentId());
                            addDoc.setDocumentAllow(addedFileBeans.get(addFileItem).getDocumentAllow());
                            //所有的合同Doc
                            activity.docs.add(addDoc);

                            String docName = addDoc.getDocumentName();
                            // Example: subject a with docs [a.pdf] and added b.doc gives a,b; an
                            // empty subject becomes just b.
                            if (StringUtils.isEmpty(subject)) {
                                subject = docName.substring(0, docName.lastIndexOf("."));
                            } else {
                                subject = subject + "," + docName.substring(0, docName.lastIndexOf("."));
                            }
                        }
                        // The rebuilt subject is written only if it was not edited by hand; this
                        // setText leaves themeDirty unchanged because the text is not empty and
                        // docs is not empty.
                        if (!activity.themeDirty) {
                            if (autoChangeTheme) {
                                //以,为分隔符显示合同主题
                                activity.etContractTheme.setText(subject);
                            }
                        }

                        activity.docAdapter.notifyDataSetChanged();

                        // Additions can reach the 5-document cap, which hides the add icon.
                        if (activity.docs.size() >= 5) {
                            activity.ivAddFile.setVisibility(View.GONE);
                        } else {
                            activity.ivAddFile.setVisibility(View.VISIBLE);
                        }

                        break;

                    /*
                     * 编辑文件返回资源路径，编辑跳转到WebViewActivity
                     * */
                    case 0x5:
                        // Result of editDocument: opens WebViewActivity with the edit URL and the
                        // file name, using the same signWebSort value 3 as the document viewer.
                        Bundle bundle = msg.getData();
                        String webUrl = bundle.getString("url");
                        String fileName = bundle.getString("fileName");
                        Intent webView = new Intent(activity, WebViewActivity.class);
                        webView.putExtra("web_url", webUrl);
                        webView.putExtra("signWebSort", 3);
                        webView.putExtra("signContractName", fileName);
                        activity.startActivity(webView);

                        break;
                }
            }
        }
    }


    /**
     * Removes all pending messages and nulls the handler before the base class runs, so Retrofit
     * callbacks that arrive later skip posting.
     */
    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }


}

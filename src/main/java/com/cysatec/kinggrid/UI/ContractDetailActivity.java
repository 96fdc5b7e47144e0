/*
 * Shows the details of one contract and acts on it: cancelling it, opening the signing page,
 * sharing its file and showing the sender's note. onResume takes the contract id from the intent's
 * ContractListBean and asks the presenter for the detail. Presenter callbacks and download results
 * never touch views directly; each posts a Message to ActivityHandler, whose handleMessage updates
 * the screen and stores contract, signers and senderMessage. The click handlers read those fields,
 * so they only act once the detail has arrived. Two overlays, the detail progress bar and the file
 * loading layout, double as busy flags that make clicks return early.
 */
package com.cysatec.kinggrid.UI;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.UI.adapter.BaseRecyclerAdapter;
import com.cysatec.kinggrid.UI.adapter.RecyclerViewHolder;
import com.cysatec.kinggrid.XQApplication;
import com.cysatec.kinggrid.download.DownloadListener;
import com.cysatec.kinggrid.download.DownloadRequest;
import com.cysatec.kinggrid.download.FileDownloader;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.contract.DocContract;
import com.cysatec.kinggrid.entity.ContractBean;
import com.cysatec.kinggrid.entity.ContractListBean;
import com.cysatec.kinggrid.entity.ContractListEntity;
import com.cysatec.kinggrid.entity.ContractSignerBean;
import com.cysatec.kinggrid.model.DocModel;
import com.cysatec.kinggrid.presenter.DocPresenter;
import com.cysatec.kinggrid.updataAppUtils.dialog.ConfirmDialog;
import com.cysatec.kinggrid.updataAppUtils.callback.ConfirmCallback;
import com.cysatec.kinggrid.utils.AppPaths;
import com.cysatec.kinggrid.utils.AppUtils;
import com.cysatec.kinggrid.utils.DateUtil;
import com.cysatec.kinggrid.utils.FileSearcher;
import com.cysatec.kinggrid.utils.PermissionUtils;
import com.cysatec.kinggrid.utils.QrCodeUtils;
import com.cysatec.kinggrid.utils.SpUtils;
import com.cysatec.kinggrid.utils.StringUtils;
import com.cysatec.kinggrid.utils.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * mPresenter and mModel, used throughout, come from BaseMVPActivity through these two type
 * arguments.
 */
public class ContractDetailActivity extends BaseMVPActivity<DocPresenter,DocModel> implements DocContract.DocView{
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_contract_theme)
    TextView tvContractTheme;
    @BindView(R.id.tv_contract_time)
    TextView tvContractTime;
    @BindView(R.id.btn_contract_cancel)
    Button btnContractCancel;
    @BindView(R.id.btn_contract_share)
    Button btnContractShare;
    @BindView(R.id.btn_contract_sign)
    Button btnContractSign;
    @BindView(R.id.rv_signatory_list)
    RecyclerView rvSignatoryList;
    @BindView(R.id.iv_message)
    ImageView ivMessage;
    @BindView(R.id.pb_loading_detail)
    ProgressBar pbLoadingDetail;
    @BindView(R.id.ll_loading_file)
    LinearLayout llLoadingFile;

    /**
     * Order matters: onRequestPermissionsResult checks grantResults[0] and [1] against these two
     * entries.
     */
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private PopupWindow loadingPopup;
    private BaseRecyclerAdapter<ContractSignerBean> signerAdapter;
    /**
     * The adapter is built over this exact list object, so the handler refills it in place rather
     * than replacing it.
     */
    private List<ContractSignerBean> signers = new ArrayList<>();
    /**
     * Stays null until handler message 1 arrives, which is why the sign, share and message paths
     * check it or only become reachable after it is set.
     */
    private ContractBean contract;
    /**
     * Set from the intent in onResume and reused for cancelling and for the refetch after a
     * cancel.
     */
    private String contractId;
    private String senderMessage;
    private File qrCodeFile;
    /**
     * Set to null in onDestroy, so every method that posts a message checks for null first.
     */
    private ActivityHandler handler = new ActivityHandler(this);

    @Override
    public int getLayoutId() {
        return R.layout.activity_contract_detail;
    }

    @Override
    public void initPresenter() {
        // Connects the presenter to this view and the model before any request is made.
        mPresenter.setVM(this, mModel);
    }

    @Override
    public void initView() {
        tvTitle.setText(getResources().getString(R.string.contract_detail));
        rvSignatoryList.setHasFixedSize(true);
        rvSignatoryList.setItemAnimator(new DefaultItemAnimator());
        rvSignatoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Binds one signer per row: name, state text and, only when present, the signed time.
        signerAdapter = new BaseRecyclerAdapter<ContractSignerBean>(this, R.layout.contract_detail_item, signers) {
            @Override
            public void convert(RecyclerViewHolder holder, ContractSignerBean entity, int position) {
                holder.setText(R.id.tv_signer, entity.getSignerName());
                holder.setText(R.id.tv_is_sign, entity.getStateName());
                if (!StringUtils.isEmpty(entity.getSignedTime())) {
                    holder.getView(R.id.tv_signed_time).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_signed_time, entity.getSignedTime());
                } else {
                    // INVISIBLE rather than GONE, so the time field keeps its space in the row.
                    holder.getView(R.id.tv_signed_time).setVisibility(View.INVISIBLE);
                }
            }
        };
        rvSignatoryList.setAdapter(signerAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (null != intent) {
            ContractListBean bean = intent.getParcelableExtra("ContractDetail");
            if (null != bean) {
                if (null != loadingPopup) {
                    loadingPopup.dismiss();
                }
                // While this bar is visible, cancel, sign and share clicks return early; the
                // handler hides it on any message.
                pbLoadingDetail.setVisibility(View.VISIBLE);
                contractId = bean.getContractId();
                mPresenter.getContractDetail(contractId);
            }
        }
        // Writes a 180 by 180 QR image of the share URL for the current contractId to
        // ContractQRCode.png on each resume.
        qrCodeFile = QrCodeUtils.createQRBitmap(QrCodeUtils.getContractShareUrl(contractId), 180, 180, "ContractQRCode.png");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the onResume that follows reads the new contract rather
        // than the old one.
        setIntent(intent);
    }

    /**
     * Shares the first plain file in the folder named after the contract id. If that folder does
     * not exist yet, it downloads the file there as test.pdf and shares it when handler message 3
     * arrives. Once the folder exists, later shares use the local copy and do not download again.
     */
    private void shareContract() {
        File parentFile = new File(AppPaths.getDirFilePath() + File.separator + contract.getContractId());
        boolean existLocalFile = parentFile.exists();
        File shareFile = null;
        if (existLocalFile) {
            File[] files = parentFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (!files[i].isDirectory()) {
                    shareFile = new File(files[i].getAbsolutePath());
                    break;
                }
            }
            if (null != shareFile && shareFile.exists()) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(this, "com.cysatec.kinggrid.fileprovider", shareFile);
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
                }
                intent.setType(FileSearcher.getMimeType(shareFile.getAbsolutePath()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Lets the app chosen in the chooser read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.file_share)));
            } else {
                ToastUtil.showShort("分享文件不存在");
            }
        } else {
            // Showing this layout blocks every click in onClickView until message 3 or -2 hides
            // it.
            llLoadingFile.setVisibility(View.VISIBLE);
            DownloadRequest request = new DownloadRequest();
            // POST request carrying the user token and the client type as headers.
            request.setPost(true);
            request.addHeader("ts_s_", XQApplication.getUsetToken());
            request.addHeader("ts_client_type", "android");
            request.url = contract.getDownloadUrl();
            FileDownloader.instance().donwloadFile(AppPaths.getDirFilePath() + File.separator + contract.getContractId(), request, "test.pdf", new DownloadListener() {
                @Override
                public void onProgress(long totalByteCount, long sumByteCount, boolean done) {
                }

                @Override
                public void onSuccess(final File file) {
                    if (null != handler) {
                        Message message = Message.obtain();
                        message.what = 3;
                        message.obj = file;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure() {
                    if (null != handler) {
                        Message message = Message.obtain();
                        message.what = -2;
                        message.arg1 = 400;
                        message.obj = "服务器响应失败";
                        handler.sendMessage(message);
                    }
                }
            });
        }
    }


    @OnClick({R.id.iv_message, R.id.iv_back, R.id.btn_contract_cancel, R.id.btn_contract_share, R.id.btn_contract_sign})
    public void onClickView(View view) {
        if (llLoadingFile.getVisibility() == View.VISIBLE) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_message:
                showMessagePopup();
                break;
            case R.id.btn_contract_cancel:
                if(pbLoadingDetail.getVisibility() == View.VISIBLE){
                    return;
                }
                // Only status 1 from the dialog starts the cancel. The presenter's cancelContract
                // callback then posts message 2.
                new ConfirmDialog(this, new ConfirmCallback() {
                    @Override
                    public void callback(int status) {
                        if (status == 1) {
                            mPresenter.cancelContract(contractId);
                        }
                    }
                }).setContent(getResources().getString(R.string.whether_cancel_contract)).show();
                break;
            case R.id.btn_contract_sign:
                // The "certification" preference defaults to false. Without it, tapping sign
                // offers CertificationActivity instead of the signing page.
                boolean isCertified = SpUtils.getValue("certification", false);
                if (isCertified) {
                    if (null != contract) {
                        if(pbLoadingDetail.getVisibility() == View.VISIBLE){
                            return;
                        }
                        // The signing page receives the sign URL, the current state and the id of
                        // the loaded contract.
                        Intent intent = new Intent(this, SignContractWebViewActivity.class);
                        intent.putExtra("web_url", contract.getContractSignUrl());
                        intent.putExtra("signWebSort", contract.getState());
                        intent.putExtra("signContractId", contract.getContractId());
                        startActivity(intent);
                    }
                } else {
                    new ConfirmDialog(this, new ConfirmCallback() {
                        @Override
                        public void callback(int status) {
                            if (status == 1) {
                                Intent intent = new Intent(ContractDetailActivity.this, CertificationActivity.class);
                                startActivity(intent);
                            }
                        }
                    }).setContent(getResources().getString(R.string.certification_first)).show();
                }
                break;
            case R.id.btn_contract_share:
                // Request code 11 ties this request to onRequestPermissionsResult, which starts
                // the share itself once both permissions are granted.
                if (!PermissionUtils.isPermissionGranted(permissions)) {
                    // 读写SD卡权限还未获取  发起读取 SD 卡权限请求
                    ActivityCompat.requestPermissions(this, permissions, 11);
                } else {
                    if(pbLoadingDetail.getVisibility() == View.VISIBLE){
                        return;
                    }
                    // The share button is hidden when the download URL is empty. This check covers
                    // a click that arrives anyway, as does a click after the detail failed to load.
                    if (null != contract && !StringUtils.isEmpty(contract.getDownloadUrl())) {
                        shareContract();
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Builds a new focusable popup on each tap that shows the sender's name and note. The icon is
     * only visible when the loaded contract has a note, so contract is set by the time it can be
     * tapped.
     */
    private void showMessagePopup() {
        View contentView = LayoutInflater.from(ContractDetailActivity.this).inflate(R.layout.message_text, null);
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView tvMessage = contentView.findViewById(R.id.tv_message);
        String sendUser = contract.getContractDetailSenderBean().getSendUserName();
        String text = "文档发起人" + sendUser+"的消息:\n\n";
        tvMessage.setText(text + this.senderMessage);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Measuring with UNSPECIFIED gives the content's natural width before it is shown.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                , View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int contentWidth = popupWindow.getContentView().getMeasuredWidth();
        // The x offset is measured from the anchor's left edge. For a 300 px wide popup the offset
        // is -290, so the popup spans from 290 px left of the icon to 10 px past its left edge, 10
        // px below it.
        popupWindow.showAsDropDown(ivMessage, 10 - contentWidth, 10);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (11 == requestCode) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // The detail may not have arrived yet when share was tapped; then nothing is shared.
                if (null != contract && !StringUtils.isEmpty(contract.getDownloadUrl())) {
                    shareContract();
                }
            } else {
                new ConfirmDialog(this, new ConfirmCallback() {
                    @Override
                    public void callback(int status) {
                        if (status == 1) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The "package:" URI selects this app's own details page in system
                            // settings.
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        }
                    }
                }).setContent(getResources().getString(R.string.no_read_sd_card_permission)).show();
            }
        }
    }

    /**
     * These list-screen callbacks of DocView do no work on this single-contract screen.
     */
    @Override
    public void showDocListDate(ContractListEntity infos, boolean isLoadMore) {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void loadMoreError() {

    }

    @Override
    public void loadMoreOver() {

    }

    @Override
    public void showLoading(String msg) {

    }

    @Override
    public void showErrorTip(int code, String msg) {
        if (null != handler) {
            Message message = Message.obtain();
            message.what = -1;
            message.arg1 = code;
            message.obj = msg;
            handler.sendMessage(message);
        }
    }

    @Override
    public void showContractDetail(ContractBean bean) {
        if (null != handler) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = bean;
            handler.sendMessage(message);
        }
    }

    @Override
    public void cancelContract() {
        if (null != handler) {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void stopLoading() {
    }

    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed activity alive. A
     * message that arrives after the activity has been collected is dropped.
     */
    private static class ActivityHandler extends Handler {

        private final WeakReference<ContractDetailActivity> activityRef;

        public ActivityHandler(ContractDetailActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ContractDetailActivity activity = activityRef.get();
            if (null != activity) {
                // Every message ends the detail loading state, including the download results.
                activity.pbLoadingDetail.setVisibility(View.GONE);
                switch (msg.what) {
                    case 1:
                        activity.contract = (ContractBean) msg.obj;
                        // Refills the shared list in place, then tells the adapter to redraw every
                        // row.
                        activity.signers.clear();
                        activity.signers.addAll(activity.contract.getSignerBeanList());
                        activity.signerAdapter.notifyDataSetChanged();
                        activity.senderMessage = activity.contract.getContractDetailSenderBean().getContractMessage();
                        if (!StringUtils.isEmpty(activity.senderMessage)) {
                            activity.ivMessage.setVisibility(View.VISIBLE);
                        } else {
                            activity.ivMessage.setVisibility(View.GONE);
                        }
                        if (activity.contract.isCanCancel()) {
                            activity.btnContractCancel.setVisibility(View.VISIBLE);
                        } else {
                            activity.btnContractCancel.setVisibility(View.GONE);
                        }
                        // State 5 leaves the cancel button disabled and labelled as canceled, the
                        // same as handler message 2. Any other state gets the layout's cancel button
                        // back, as a new intent may show another contract after a canceled one.
                        if (activity.contract.getState() == 5) {
                            activity.btnContractCancel.setText(activity.getResources().getString(R.string.contract_canceled));
                            activity.btnContractCancel.setBackground(activity.getResources().getDrawable(R.drawable.contract_detail_canceled_btn_bg));
                            activity.btnContractCancel.setClickable(false);
                        } else {
                            activity.btnContractCancel.setText(activity.getResources().getString(R.string.contract_cancel));
                            activity.btnContractCancel.setBackgroundResource(R.color.color_red);
                            activity.btnContractCancel.setClickable(true);
                        }
                        // Hiding the share button when there is no URL keeps shareContract from
                        // being called without a source.
                        if (StringUtils.isEmpty(activity.contract.getDownloadUrl())) {
                            activity.btnContractShare.setVisibility(View.GONE);
                        } else {
                            activity.btnContractShare.setVisibility(View.VISIBLE);
                        }
                        activity.tvContractTheme.setText(activity.contract.getContractName());
                        activity.tvContractTime.setText(DateUtil.convert(activity.contract.getContractTime(), "yyyy-MM-dd HH:mm:ss"));
                        // State 1 shows the sign label, state 6 the see label, and every other
                        // state the check label.
                        switch (activity.contract.getState()) {
                            case 1:
                                activity.btnContractSign.setText(activity.getResources().getString(R.string.contract_sign));
                                break;
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                activity.btnContractSign.setText(activity.getResources().getString(R.string.contract_check));
                                break;
                            case 6:
                                activity.btnContractSign.setText(activity.getResources().getString(R.string.contract_see));
                                break;
                            default:
                                activity.btnContractSign.setText(activity.getResources().getString(R.string.contract_check));
                                break;
                        }
                        break;
                    case 2:
                        // Marks the contract as canceled at once, then fetches it again so that
                        // message 1 redraws the screen from the fetched contract.
                        activity.btnContractCancel.setText(activity.getResources().getString(R.string.contract_canceled));
                        activity.btnContractSign.setText(activity.getResources().getString(R.string.contract_check));
                        activity.btnContractCancel.setBackground(activity.getResources().getDrawable(R.drawable.contract_detail_canceled_btn_bg));
                        activity.btnContractCancel.setClickable(false);
                        activity.mPresenter.getContractDetail(activity.contractId);
                        break;
                    case 3:
                        // Hides the download overlay, then shares the downloaded file the same way
                        // shareContract shares a local copy.
                        activity.llLoadingFile.setVisibility(View.GONE);
                        File file = (File) msg.obj;
                        if (null != file && file.exists()) {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Uri contentUri = FileProvider.getUriForFile(activity, "com.cysatec.kinggrid.fileprovider", file);
                                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                } else {
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                }
                                intent.setType(FileSearcher.getMimeType(file.getAbsolutePath()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.file_share)));
                            } else {
                                ToastUtil.showShort("分享文件不存在");
                            }
                        break;
                    case -1:
                        // Code 50003 opens login, clears the stored info and closes this screen.
                        // Codes 15005 to 15007 show the text and close it. Any other code only
                        // shows the text.
                        int resultCode = msg.arg1;
                        String result = (String) msg.obj;
                        if (resultCode == 50003) {
                            //登录失效，自动跳转登录界面
                            activity.startActivity(LoginActivity.class);
                            ToastUtil.showShort(activity.getResources().getString(R.string.logon_failure));
                            AppUtils.exitClearInfo();
                            activity.finish();
                        } else if (resultCode == 15005 || resultCode == 15006 || resultCode == 15007) {
                            ToastUtil.showShort(result);
                            activity.finish();
                        } else {
                            ToastUtil.showShort(result);
                        }
                        break;
                    case -2:
                        // Only the text in obj is used; arg1 is not read here.
                        activity.llLoadingFile.setVisibility(View.GONE);
                        ToastUtil.showShort((String) msg.obj);
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }
}

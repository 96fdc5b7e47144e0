/*
 * Shows the signed-in user's profile (name, account, avatar and certification state) and lets the
 * user replace the avatar. onResume first paints values cached in SpUtils, then asks the presenter
 * for fresh data. The presenter answers through the IUserInfoView callbacks, and each callback
 * turns its result into a Message for UserInfoHandler, so all view changes run on the handler's
 * thread. The handler writes the fresh values back to SpUtils, so the next onResume can show them
 * before its own request returns. An avatar change goes from a popup, through a camera or gallery
 * activity result, to mPresenter.uploadUserHead, and permission checks gate both the QR card
 * screen and that popup.
 */
package com.cysatec.kinggrid.UI;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.contract.UserInfoContract;
import com.cysatec.kinggrid.entity.LoginEntity;
import com.cysatec.kinggrid.entity.UserInfoEntity;
import com.cysatec.kinggrid.model.UserInfoModel;
import com.cysatec.kinggrid.presenter.UserInfoPresenter;
import com.cysatec.kinggrid.updataAppUtils.dialog.ConfirmDialog;
import com.cysatec.kinggrid.updataAppUtils.callback.ConfirmCallback;
import com.cysatec.kinggrid.utils.AppPaths;
import com.cysatec.kinggrid.utils.AppUtils;
import com.cysatec.kinggrid.utils.BitmapUtils;
import com.cysatec.kinggrid.utils.FileIoUtils;
import com.cysatec.kinggrid.utils.ImageUtils;
import com.cysatec.kinggrid.utils.PermissionUtils;
import com.cysatec.kinggrid.utils.SdCardUtils;
import com.cysatec.kinggrid.utils.SpUtils;
import com.cysatec.kinggrid.utils.StringUtils;
import com.cysatec.kinggrid.utils.ToastUtil;
import com.cysatec.kinggrid.widget.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 个人信息页面
 */
public class UserInfoActivity extends BaseMVPActivity<UserInfoPresenter, UserInfoModel> implements View.OnClickListener, UserInfoContract.IUserInfoView {


    @BindView(R.id.tv_title)
    TextView tvTitle;//标题
    @BindView(R.id.iv_back)
    ImageView ivBack;//返回按钮
    @BindView(R.id.iv_qrcode)
    ImageView ivQrcode;//MaxCard二维码
    @BindView(R.id.iv_user_info_head)
    CircleImageView ivUserInfoHead;//用户头像
    @BindView(R.id.iv_user_info_authentication)
    ImageView ivUserInfoAuth;//用户认证标识
    @BindView(R.id.tv_user_info_name)
    TextView tvUserInfoName;//用户名
    @BindView(R.id.tv_user_account)
    TextView tvUserAccount;//账号
    @BindView(R.id.rl_certification)
    RelativeLayout rlCertification;//认证按钮布局
    @BindView(R.id.tv_certification)
    TextView tvCertification;//认证标识
    @BindView(R.id.tv_auth_type)
    TextView tvAuthType;//认证类型
    @BindView(R.id.pb_loading)
    ProgressBar pbLoading;//加载进度条
    /**
     * Built anew on each showUploadPopup call; the popup button cases in onClick use it, and those
     * buttons only exist inside the popup it holds.
     */
    private PopupWindow uploadPopup;
    /**
     * Last avatar path read from the SpUtils key user_header in onResume.
     */
    private String headPath;
    /**
     * Requested with code 12 before opening MaxCardActivity; onRequestPermissionsResult reads the
     * grant results by index in this order.
     */
    private String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Requested with code 11 before showing the avatar popup; the grant results are checked at
     * indexes 0 to 2, matching this order.
     */
    private String[] cameraPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * Decides whether the certification row opens the details screen or the certification flow;
     * set from the cache in onResume and again by the handler after fresh data arrives.
     */
    private boolean certified;
    /**
     * True between showLoading and stopLoading; while it is set, onResume skips its refresh, so
     * coming back from another screen mid-request neither fires a second request nor repaints from
     * the cache.
     */
    private boolean loading;
    private String TAG = UserInfoActivity.class.getSimpleName();
    /**
     * Bound to the looper of the thread that constructs the activity; nulled in onDestroy, after
     * which the null check in every view callback turns that callback into a no-op.
     */
    private UserInfoHandler handler = new UserInfoHandler(this);

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    public void initPresenter() {
        // Gives the presenter this view and the model; this has to happen before any mPresenter
        // request, such as the one in onResume.
        mPresenter.setVM(this, mModel);
    }

    @Override
    public void initView() {

        tvTitle.setText(getResources().getString(R.string.user_info_title));
        ivQrcode.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!loading) {
            //获取用户信息
            Log.d("tbz", "onResume");
            // The reply arrives later through showUserInfo; until then the cached values set below
            // stay on screen, and case 4 of the handler replaces them.
            mPresenter.getUserInfoRequest();
            //获取用户名和账号
            tvUserInfoName.setText(SpUtils.getValue("user_name", ""));
            tvUserAccount.setText(SpUtils.getValue("user_phone", ""));
            //获取用户认证信息
            certified = SpUtils.getValue("certification", false);
            if (certified) {
                tvCertification.setText(getResources().getString(R.string.authentication));
                tvAuthType.setVisibility(View.VISIBLE);
                // Wraps the cached type in parentheses: a stored value X shows as "( X )", and an
                // empty value shows as "(  )".
                tvAuthType.setText("( " + SpUtils.getValue("CertificationAuth", "") + " )");
                ivUserInfoAuth.setImageResource(R.mipmap.authentication);
            } else {
                tvCertification.setText(getResources().getString(R.string.unauthentication));
                tvAuthType.setVisibility(View.GONE);
                ivUserInfoAuth.setImageResource(R.mipmap.unauthentication);
            }
            //获取用户头像
            headPath = SpUtils.getValue("user_header", "");
            // With no cached path the view keeps whatever image it already has.
            if (!StringUtils.isEmpty(headPath)) {
                ivUserInfoHead.setImageBitmap(BitmapUtils.getBitmapFromPath(headPath));
            }
        }

    }

    @OnClick({R.id.iv_back, R.id.iv_qrcode, R.id.iv_user_info_head, R.id.rl_certification})
    @Override
    public void onClick(View v) {
        // Serves both the four bound views and the three popup buttons, because showUploadPopup
        // registers this activity as the buttons' listener.
        switch (v.getId()) {

            //返回按钮
            case R.id.iv_back:
                finish();
                break;
            //MaxCard二维码
            case R.id.iv_qrcode:
                if (PermissionUtils.isPermissionGranted(storagePermissions)) {
                    startActivity(new Intent(UserInfoActivity.this, MaxCardActivity.class));
                } else {
                    // Code 12 is matched in onRequestPermissionsResult, which opens
                    // MaxCardActivity once both permissions are granted.
                    ActivityCompat.requestPermissions(this, storagePermissions, 12);
                }
                break;
            //用户头像
            case R.id.iv_user_info_head:
                //弹出上传窗口
                if (PermissionUtils.isPermissionGranted(cameraPermissions)) {
                    showUploadPopup();
                } else {
                    // Code 11 is matched in onRequestPermissionsResult, which shows the popup once
                    // all three permissions are granted.
                    ActivityCompat.requestPermissions(this, cameraPermissions, 11);
                }
                break;
            //点击认证按钮
            case R.id.rl_certification:
                if (certified) {
                    startActivity(new Intent(UserInfoActivity.this, CertificationInfoActivity.class));
                } else {
                    startActivity(new Intent(UserInfoActivity.this, CertificationActivity.class));
                }
                break;

            //取消按钮
            case R.id.tv_cancel:
                // uploadPopup is set whenever this case runs, because these ids belong to views
                // inside the popup that showUploadPopup builds.
                uploadPopup.dismiss();
                break;
            //上传按钮
            case R.id.tv_upload:
                // The chosen image comes back in onActivityResult as request code 10.
                pickImage();
                uploadPopup.dismiss();
                break;
            //拍照按钮id
            case R.id.tv_take_photo:

                // The photo comes back in onActivityResult as request code 15.
                openCamera();

                uploadPopup.dismiss();
                break;

        }
    }

    /**
     * 点击拍照按钮,打开相机
     */
    private void openCamera() {
        // Without external storage only a toast is shown and no activity starts.
        if (SdCardUtils.SDCardExist()) {
            Intent intent = new Intent(this, CameraTrickActivity.class);
            // The photo activity gets a generated file name and the same code 15 as an extra;
            // onActivityResult reads the result path from the "photoPath" extra of the returned
            // intent.
            intent.putExtra("albumName", BitmapUtils.getPhotoFileName());
            intent.putExtra("requestCode", 15);
            startActivityForResult(intent, 15);
        } else {
            ToastUtil.showShort(getResources().getString(R.string.external_unavailable));
        }

    }

    /**
     * 弹出用户头像上传窗口
     */
    private void showUploadPopup() {

        View view = LayoutInflater.from(this).inflate(R.layout.upload_user_head_layout, null);
        // The true argument makes the popup focusable, so it takes touch and key input while it is
        // shown.
        uploadPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //取消按钮
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        //上传按钮
        TextView tvUpload = view.findViewById(R.id.tv_upload);
        //拍照按钮
        TextView tvTakePhoto = view.findViewById(R.id.tv_take_photo);

        tvCancel.setOnClickListener(this);
        tvUpload.setOnClickListener(this);
        tvTakePhoto.setOnClickListener(this);

        uploadPopup.setOutsideTouchable(true);
        // A background drawable is set so that the outside-touch dismissal configured above takes
        // effect.
        uploadPopup.setBackgroundDrawable(new BitmapDrawable());

        // Anchored to the bottom of the whole window, at full width.
        uploadPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 12) {
            // Both storage permissions must be granted; any denial shows a dialog that can lead to
            // the app's system settings page.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(UserInfoActivity.this, MaxCardActivity.class));
            } else {
                new ConfirmDialog(UserInfoActivity.this, new ConfirmCallback() {
                    @Override
                    public void callback(int result) {
                        // Only a callback result of 1 opens this app's details page in system
                        // settings; any other result just leaves the dialog.
                        if (result == 1) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        }
                    }
                }).setContent(getResources().getString(R.string.no_read_sd_card_permission))
                        .show();

            }
        } else if (requestCode == 11) {
            // Camera and both storage permissions must all be granted before the popup appears;
            // otherwise the settings dialog is shown instead.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                showUploadPopup();
            } else {
                new ConfirmDialog(UserInfoActivity.this, new ConfirmCallback() {
                    @Override
                    public void callback(int result) {
                        if (result == 1) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        }
                    }
                }).setContent(getResources().getString(R.string.no_permission))
                        .show();
            }
        }

    }

    /**
     * 选择图片
     */
    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        // ACTION_PICK on the external images URI lets the user choose an image from the media
        // store.
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("tbz", "onActivityResult");
        // A cancelled result from either request is ignored; any other result code goes on to the
        // upload.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 15:
                    if (data != null && data.getExtras() != null) {
                        String path = data.getStringExtra("photoPath");
                        if (!StringUtils.isEmpty(path)) {
                            // The path that decodeBitmap returns for the name userHead.png, not
                            // the camera's own path, is what gets uploaded.
                            path = BitmapUtils.decodeBitmap(path, "userHead.png");
                            mPresenter.uploadUserHead(path);
                        }
                    }
                    break;
                case 10:
                    String imagePath;
                    // The picked URI is resolved to a file path by one of two ImageUtils helpers,
                    // chosen by whether the SDK level is KitKat or later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        imagePath = ImageUtils.handleImageOnKitKat(data, UserInfoActivity.this);
                    } else {
                        imagePath = ImageUtils.handleImageBeforeKitKat(data, UserInfoActivity.this);
                    }
                    // An empty path, for example when the URI could not be resolved, skips the
                    // upload.
                    if (!StringUtils.isEmpty(imagePath)) {
                        imagePath = BitmapUtils.decodeBitmap(imagePath, "userHead.png");
                        mPresenter.uploadUserHead(imagePath);
                    }
                    break;
            }
        }
    }

    /**
     * Each view callback below only posts a Message: 1 shows progress, 2 hides it, -1 is an error,
     * 0 is empty, 4 carries user info and 3 carries the upload result, all handled in
     * UserInfoHandler.handleMessage.
     */
    @Override
    public void showLoading(String tip) {
        if (handler != null) {
            Log.d("tbz", "showLoading");
            // Set at once on the calling thread rather than in the handler, so an onResume that
            // follows already sees it.
            loading = true;
            Message message = Message.obtain();
            message.what = 1;
            message.obj = tip;
            handler.sendMessage(message);
        }
    }

    @Override
    public void stopLoading() {
        if (handler != null) {
            Log.d("tbz", "stopLoading");
            loading = false;
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void showErrorTip(int code, String msg) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = -1;
            // The code travels in arg1 so the handler can test it before showing the message text.
            message.arg1 = code;
            message.obj = msg;
            handler.sendMessage(message);
        }
    }

    @Override
    public void showEmpty() {
        if (handler != null) {
            // Code 0 has no case in the handler, so it falls to default and changes nothing.
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void showUserInfo(LoginEntity loginEntity) {
        if (handler != null) {
            Log.d("tbz", "showUserInfo");
            Message message = Message.obtain();
            message.what = 4;
            message.obj = loginEntity;
            handler.sendMessage(message);
        }
    }

    @Override
    public void uploadUserHeadResult(boolean success) {
        if (handler != null) {
            Log.d("tbz", "uploadUserHeadResult");
            Message message = Message.obtain();
            message.what = 3;
            message.obj = success;
            // Boxed to Boolean here and unboxed again in case 3 of the handler.
            handler.sendMessage(message);
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops pending messages so that none touch views after destroy; nulling the field
            // makes later presenter callbacks return without posting.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * 操作UI界面的Handler,静态避免内存泄漏
     */
    private static class UserInfoHandler extends Handler {
        /**
         * Holding the activity only weakly means a message handled after the activity is gone
         * finds null and is dropped.
         */
        private final WeakReference<UserInfoActivity> activityRef;

        public UserInfoHandler(UserInfoActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UserInfoActivity ac = activityRef.get();
            if (ac != null) {
                switch (msg.what) {

                    case -1:
                        // Code 50003 opens LoginActivity, clears stored login data through
                        // AppUtils.exitClearInfo and closes this screen; the return skips the
                        // generic error toast below.
                        if (msg.arg1 == 50003) {
                            ac.startActivity(LoginActivity.class);
                            ToastUtil.showShort(ac.getResources().getString(R.string.logon_failure));
                            AppUtils.exitClearInfo();
                            ac.finish();
                            return;
                        }
                        if (msg.obj != null) {
                            Log.e("lsm", "error message: " + msg.obj.toString());
                            ToastUtil.showShort(msg.obj.toString());
                        }
                        break;

                    case 4:
                        //用户信息
                        LoginEntity loginBean = (LoginEntity) msg.obj;
                        UserInfoEntity userInfo = loginBean.userInfo;
                        //开启活体签署
                        boolean openLivenessSign = (userInfo.signSetting.getSignTypeSwitch()) != 0;
                        SpUtils.putValue("openLivenessSign", openLivenessSign);
                        //开启抄送通知
                        boolean openCopyNotice = (userInfo.signSetting.getCopyNoticeSwitch()) != 0;
                        SpUtils.putValue("openCopyNotice", openCopyNotice);
                        //开启签署通知
                        boolean openSignNotice = (userInfo.signSetting.getSignNoticeSwitch()) != 0;
                        SpUtils.putValue("openSignNotice", openSignNotice);
                        //开启签署结束通知
                        boolean openSignFinisheNotice = (userInfo.signSetting.getSignFinishSwitch()) != 0;
                        SpUtils.putValue("openSignFinishNotice", openSignFinisheNotice);

                        //保存用户认证信息
                        AppUtils.saveUserCertificationInfo(userInfo.userIdCardNum, userInfo.userRealName);
                        //保存并显示用户名和手机号
                        SpUtils.putValue("user_name", userInfo.userName);
                        // Cached under the same keys onResume reads, so the next visit shows these
                        // values before its own request returns.
                        SpUtils.putValue("user_phone", userInfo.phone);
                        ac.tvUserInfoName.setText(userInfo.userName);
                        ac.tvUserAccount.setText(userInfo.phone);
                        try {
                            //获取用户头像
                            if (!StringUtils.isEmpty(userInfo.userImage)) {
                                // The avatar arrives as a Base64 string; it is decoded, saved as
                                // userHead.png in the photo directory, and its path is cached
                                // under user_header for onResume and case 3 to use.
                                Bitmap bitmapFromUrl = FileIoUtils.Base64StringToBitmap(userInfo.userImage);
                                File file = BitmapUtils.saveFile(bitmapFromUrl, AppPaths.getDirPhotoPath(), "userHead.png");
                                String path = file.getPath();
                                SpUtils.putValue("user_header", path);
                                // The view reloads the image from the saved file; with an empty
                                // path it falls back to the decoded bitmap.
                                if (!StringUtils.isEmpty(path)) {
                                    ac.ivUserInfoHead.setImageBitmap(BitmapUtils.getBitmapFromPath(path));
                                } else {
                                    ac.ivUserInfoHead.setImageBitmap(bitmapFromUrl);
                                }
                            }
                        } catch (IOException e) {
                            // A failed save is only printed, and the certification update below
                            // still runs.
                            e.printStackTrace();
                        }
                        String realAuthState = userInfo.realAuthState;
                        // Only the exact string "1" counts as certified; null, empty or any other
                        // value takes the uncertified branch and stores false.
                        if (!StringUtils.isEmpty(realAuthState) && "1".equals(realAuthState)) {
                            SpUtils.putValue("certification", true);
                            SpUtils.putValue("CertificationAuth", userInfo.authType);
                            ac.certified = true;
                            ac.tvCertification.setText(ac.getResources().getString(R.string.authentication));
                            ac.tvAuthType.setVisibility(View.VISIBLE);
                            // Reads back the type just stored, giving the same "( type )" form
                            // that onResume shows.
                            ac.tvAuthType.setText("( " + SpUtils.getValue("CertificationAuth", "") + " )");
                            ac.ivUserInfoAuth.setImageResource(R.mipmap.authentication);
                        } else {
                            SpUtils.putValue("certification", false);
                            ac.certified = false;
                            ac.tvCertification.setText(ac.getResources().getString(R.string.unauthentication));
                            ac.tvAuthType.setVisibility(View.GONE);
                            ac.ivUserInfoAuth.setImageResource(R.mipmap.unauthentication);
                        }

                        break;
                    case 3:
                        // On false nothing changes; on true the avatar is reloaded from whatever
                        // path user_header holds, and it is left as it is when that path is empty.
                        boolean success = (boolean) msg.obj;
                        if (success) {
                            String headPath = SpUtils.getValue("user_header", "");
                            if (!StringUtils.isEmpty(headPath)) {
                                ac.ivUserInfoHead.setImageBitmap(BitmapUtils.getBitmapFromPath(headPath));
                            }
                        }
                        break;
                    case 1:
                        Log.d("tbz", "showLoading1");
                        ac.pbLoading.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        Log.d("tbz", "stopLoading1");
                        ac.pbLoading.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}

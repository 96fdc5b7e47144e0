/*
 * The screen is driven by callbacks. Clicks and activity results call into the two presenters, and
 * the presenters answer through the view methods, each of which only posts a numbered message to
 * CertificationHandler, so every widget change happens in handleMessage. The progress bar also
 * serves as a busy flag, because photo and button clicks are ignored while it shows. faceChecking,
 * realName and idNumber carry state from the face check launch to the later submit. onDestroy cuts
 * both the handler and faceCheckPresenter loose, so late callbacks go nowhere.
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
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.contract.IdCardDataContract;
import com.cysatec.kinggrid.contract.KGWebFaceCheckContract;
import com.cysatec.kinggrid.entity.IDCardData;
import com.cysatec.kinggrid.model.IdCardDataModel;
import com.cysatec.kinggrid.model.KGWebFaceCheckModel;
import com.cysatec.kinggrid.presenter.IdCardDataPresenter;
import com.cysatec.kinggrid.presenter.KGWebFaceCheckPresenter;
import com.cysatec.kinggrid.updataAppUtils.callback.ConfirmCallback;
import com.cysatec.kinggrid.updataAppUtils.dialog.ConfirmDialog;
import com.cysatec.kinggrid.utils.AppUtils;
import com.cysatec.kinggrid.utils.BitmapUtils;
import com.cysatec.kinggrid.utils.ImageUtils;
import com.cysatec.kinggrid.utils.PermissionUtils;
import com.cysatec.kinggrid.utils.SdCardUtils;
import com.cysatec.kinggrid.utils.SpUtils;
import com.cysatec.kinggrid.utils.StringUtils;
import com.cysatec.kinggrid.utils.ToastUtil;
import com.cysatec.kinggrid.web.FaceVerifyManager;
import com.cysatec.kinggrid.web.H5FaceWebChromeClient;

import java.lang.ref.WeakReference;

/**
 * Real-name certification in three steps: a photo of the ID card is read by OCR into the name and
 * ID number fields, the face check page for them opens in the web view, and the button then
 * submits them. The ID card part runs through mPresenter, the face check and submit through
 * faceCheckPresenter.
 */
public class CertificationActivity extends BaseMVPActivity<IdCardDataPresenter, IdCardDataModel>
        implements IdCardDataContract.IdCardView, KGWebFaceCheckContract.WebFaceCheckView, View.OnClickListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_certification_form)
    LinearLayout llCertificationForm;
    @BindView(R.id.iv_id_card)
    ImageView ivIdCard;
    @BindView(R.id.et_real_name)
    EditText etRealName;
    @BindView(R.id.et_id_number)
    EditText etIdNumber;
    @BindView(R.id.wv_face_check)
    WebView wvFaceCheck;
    @BindView(R.id.btn_certification)
    Button btnCertification;
    @BindView(R.id.pb_loading_certification)
    ProgressBar pbLoading;

    /**
     * All three must be granted before the photo menu opens; request code 11 ties the permission
     * answer back to onRequestPermissionsResult.
     */
    private String[] cameraPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Created here, so initPresenter must give it its view and model, and onDestroy must take them
     * away again.
     */
    private KGWebFaceCheckPresenter faceCheckPresenter = new KGWebFaceCheckPresenter();

    private PopupWindow photoPopup;

    /**
     * Set when the face check page has been opened; from then on the button submits realName and
     * idNumber, the values the face check was started with.
     */
    private boolean faceChecking = false;
    /**
     * Copied from the form only when the face check is launched. Later, the submit call and the
     * success branch of message 5 both read these copies rather than the hidden form.
     */
    private String realName;
    private String idNumber;

    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, which is
     * the main thread, so handleMessage runs where the views may be touched.
     */
    private CertificationHandler handler = new CertificationHandler(this);

    @Override
    public int getLayoutId() {
        return R.layout.activity_certification;
    }

    @Override
    public void initPresenter() {
        mPresenter.setVM(this, mModel);
        faceCheckPresenter.setVM(this, new KGWebFaceCheckModel());
    }

    @Override
    public void initView() {
        tvTitle.setText(getResources().getString(R.string.certification_title));
        // Setting a plain WebViewClient keeps page loads inside this web view instead of handing
        // them to another app.
        wvFaceCheck.setWebViewClient(new WebViewClient());
        wvFaceCheck.setWebChromeClient(new H5FaceWebChromeClient(this));
        FaceVerifyManager.getInstance().setWebViewSettings(wvFaceCheck, getApplicationContext());
    }

    @OnClick({R.id.iv_back, R.id.iv_id_card, R.id.btn_certification})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_id_card:
                // A visible spinner means a request is running, so the tap is ignored rather than
                // starting a second one.
                if (pbLoading.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (PermissionUtils.isPermissionGranted(cameraPermissions)) {
                    showPhotoPopup();
                } else {
                    // The answer arrives in onRequestPermissionsResult under code 11, which opens
                    // the menu if everything was granted.
                    ActivityCompat.requestPermissions(this, cameraPermissions, 11);
                }
                break;
            case R.id.btn_certification:
                if (pbLoading.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Once message 4 has hidden the form and relabelled the button, this branch
                // submits without validating the fields again.
                if (faceChecking) {
                    faceCheckPresenter.submitUserCertificationInfo(realName, idNumber);
                } else {
                    String name = etRealName.getText().toString().trim();
                    String number = etIdNumber.getText().toString().trim();
                    // The name is checked before the number, so when both are empty only the name
                    // message shows.
                    if (StringUtils.isEmpty(name)) {
                        ToastUtil.showShort(getResources().getString(R.string.real_name_not_null));
                    } else if (StringUtils.isEmpty(number)) {
                        ToastUtil.showShort(getResources().getString(R.string.id_number_not_null));
                    } else {
                        realName = name;
                        idNumber = number;
                        // The presenter takes the name first and the ID number second.
                        faceCheckPresenter.launchFaceCheck(realName, idNumber);
                    }
                }
                break;
            // The popup's three rows share this listener, so their ids are handled here, although
            // they are not in the OnClick list.
            case R.id.tv_cancel:
                photoPopup.dismiss();
                break;
            case R.id.tv_upload:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 10 marks a gallery pick for onActivityResult.
                startActivityForResult(intent, 10);
                photoPopup.dismiss();
                break;
            case R.id.tv_take_photo:
                // Without external storage the camera is not started; either way the menu closes.
                if (SdCardUtils.SDCardExist()) {
                    Intent camera = new Intent(this, CameraTrickActivity.class);
                    // CameraTrickActivity has the camera write to this file name and sends the
                    // full path back as photoPath under code 15.
                    camera.putExtra("albumName", BitmapUtils.getPhotoFileName());
                    camera.putExtra("requestCode", 15);
                    startActivityForResult(camera, 15);
                } else {
                    ToastUtil.showShort(getResources().getString(R.string.external_unavailable));
                }
                photoPopup.dismiss();
                break;
        }
    }

    /**
     * The same bottom menu as the avatar upload: gallery, camera or cancel.
     */
    private void showPhotoPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.upload_user_head_layout, null);
        // The last argument makes the popup focusable, so it takes touches and the back key.
        // Together with the outside-touchable flag and the background drawable, a tap outside
        // dismisses it.
        photoPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_upload).setOnClickListener(this);
        view.findViewById(R.id.tv_take_photo).setOnClickListener(this);
        photoPopup.setOutsideTouchable(true);
        photoPopup.setBackgroundDrawable(new BitmapDrawable());
        // Anchored to the decor view and shown across the bottom of the window.
        photoPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission state is read again rather than taken from grantResults, so all three
        // must now be granted. Otherwise the dialog offers the app's system settings page, which
        // opens when the callback gets 1.
        if (requestCode == 11) {
            if (PermissionUtils.isPermissionGranted(cameraPermissions)) {
                showPhotoPopup();
            } else {
                new ConfirmDialog(this, new ConfirmCallback() {
                    @Override
                    public void callback(int result) {
                        if (result == 1) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        }
                    }
                }).setContent(getResources().getString(R.string.no_permission)).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FaceVerifyManager gets the first look at every result. When it returns true the result
        // was its own, and nothing below runs.
        if (FaceVerifyManager.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data)) {
            return;
        }
        // Returning on cancel before data is read matters, because a cancelled CameraTrickActivity
        // sends no Intent.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        String imagePath = null;
        if (requestCode == 15) {
            imagePath = data.getStringExtra("photoPath");
        } else if (requestCode == 10) {
            // ImageUtils turns the picked Uri into a file path, with separate handling from KitKat
            // on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                imagePath = ImageUtils.handleImageOnKitKat(data, this);
            } else {
                imagePath = ImageUtils.handleImageBeforeKitKat(data, this);
            }
        }
        // imagePath stays null for any other request code, so only the two photo sources reach the
        // OCR request.
        if (!StringUtils.isEmpty(imagePath)) {
            // The photo is scaled down into the photo directory before it is shown and read.
            imagePath = BitmapUtils.decodeBitmap(imagePath, "idCardFront.png");
            ivIdCard.setImageBitmap(BitmapUtils.getBitmapFromPath(imagePath));
            // The OCR answer comes back through showIdCardData as message 3, which fills the name
            // and ID fields.
            mPresenter.getIdCardBitmapRequest(imagePath);
        }
    }

    /**
     * Each view callback below only posts a message, so it may be called from any thread. After
     * onDestroy the handler is null and the call is dropped.
     */
    @Override
    public void showLoading(String msg) {
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void stopLoading() {
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void showErrorTip(int code, String msg) {
        if (handler != null) {
            Message message = Message.obtain();
            // -1 is the error case. arg1 carries the code, which handleMessage checks for 50003.
            message.what = -1;
            message.arg1 = code;
            message.obj = msg;
            handler.sendMessage(message);
        }
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showIdCardData(IDCardData idCardFrontData) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 3;
            message.obj = idCardFrontData;
            handler.sendMessage(message);
        }
    }

    @Override
    public void getFaceCheckUrl(String url) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 4;
            message.obj = url;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onSubmitResult(int faceStatus, String authMessage) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 5;
            message.arg1 = faceStatus;
            message.obj = authMessage;
            handler.sendMessage(message);
        }
    }

    private static class CertificationHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while messages are still queued;
         * handleMessage then finds null and drops the message.
         */
        private final WeakReference<CertificationActivity> activityRef;

        public CertificationHandler(CertificationActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CertificationActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Codes: 1 and 2 show and hide the spinner, -1 is an error, 3 fills the form from OCR,
            // 4 switches to the face check page, and 5 is the submit result.
            switch (msg.what) {
                case 1:
                    activity.pbLoading.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    activity.pbLoading.setVisibility(View.GONE);
                    break;
                case -1:
                    // The face check request never stops the spinner itself, so every end of a
                    // request hides it here.
                    activity.pbLoading.setVisibility(View.GONE);
                    // For 50003 the error text is not shown. Instead the login screen opens,
                    // AppUtils.exitClearInfo runs, and this screen closes.
                    if (msg.arg1 == 50003) {
                        activity.startActivity(LoginActivity.class);
                        ToastUtil.showShort(activity.getResources().getString(R.string.logon_failure));
                        AppUtils.exitClearInfo();
                        activity.finish();
                        return;
                    }
                    ToastUtil.showShort((String) msg.obj);
                    break;
                case 3:
                    IDCardData idCardData = (IDCardData) msg.obj;
                    // This only fills the fields; the user can still edit them before the button
                    // starts the face check.
                    activity.etRealName.setText(idCardData.getNameStr());
                    activity.etIdNumber.setText(idCardData.getIDStr());
                    break;
                case 4:
                    activity.pbLoading.setVisibility(View.GONE);
                    // Nothing resets this flag, so the button submits for the rest of this
                    // screen's life.
                    activity.faceChecking = true;
                    activity.llCertificationForm.setVisibility(View.GONE);
                    activity.wvFaceCheck.setVisibility(View.VISIBLE);
                    activity.wvFaceCheck.loadUrl((String) msg.obj);
                    activity.btnCertification.setText(activity.getResources().getString(R.string.certification_submit));
                    break;
                case 5:
                    activity.pbLoading.setVisibility(View.GONE);
                    // A status of 1 saves and closes. Any other status leaves the face check page
                    // open and shows authMessage as a toast.
                    if (msg.arg1 == 1) {
                        // Stored the way login and the profile screens store a certified user.
                        SpUtils.putValue("certification", true);
                        AppUtils.saveUserCertificationInfo(activity.idNumber, activity.realName);
                        ToastUtil.showShort(activity.getResources().getString(R.string.certification_success));
                        activity.finish();
                    } else {
                        ToastUtil.showShort((String) msg.obj);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Dropping queued messages and nulling the handler turns every later view callback
            // into a no-op, so nothing touches the views after destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Detaches the face check presenter from this activity, so its later answers have no view
        // to reach.
        faceCheckPresenter.setVM(null, null);
        super.onDestroy();
    }
}

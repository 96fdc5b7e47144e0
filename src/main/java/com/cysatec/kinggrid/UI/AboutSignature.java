/*
 * Shows an "about" screen with the app's version name, hotline, website and an update mark, and
 * turns taps on its bound views into actions: going back, opening web pages, dialing, checking for
 * a new version, and a hidden five-tap reset of the real-name certification. The update check
 * calls the server and stores the returned `apkInfo`, then either starts `AppUpdater` right away
 * or asks for storage permission. Dialing also waits on a permission request. Both permission
 * requests resume in `onRequestPermissionsResult`, keyed by request code 10 for calling and 11 for
 * storage. `lastClickTime` and `clickCount` carry the state of the tap streak between clicks.
 */
package com.cysatec.kinggrid.UI;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.cysatec.kinggrid.ApiService;
import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.entity.ApkVersionEntity;
import com.cysatec.kinggrid.network.ApiClient;
import com.cysatec.kinggrid.updataAppUtils.dialog.ConfirmDialog;
import com.cysatec.kinggrid.updataAppUtils.callback.ConfirmCallback;
import com.cysatec.kinggrid.updataAppUtils.util.AppUpdater;
import com.cysatec.kinggrid.updataAppUtils.util.DownloadState;
import com.cysatec.kinggrid.utils.AppInfoUtils;
import com.cysatec.kinggrid.utils.AppUtils;
import com.cysatec.kinggrid.utils.PermissionUtils;
import com.cysatec.kinggrid.utils.SpUtils;
import com.cysatec.kinggrid.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Network calls are made here directly through `ApiClient` rather than through a presenter, so
 * `initPresenter` has nothing to wire.
 */
public class AboutSignature extends BaseMVPActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_version_update)
    TextView tvVersionUpdate;
    @BindView(R.id.tv_customer_hotline)
    TextView tvCustomerHotLine;
    @BindView(R.id.tv_website)
    TextView tvWebsite;
    @BindView(R.id.tv_protocol)
    TextView tvProtocol;
    @BindView(R.id.tv_privacy)
    TextView tvPrivacy;
    @BindView(R.id.ll_website)
    LinearLayout llWebSite;
    @BindView(R.id.ll_version_update)
    LinearLayout llVersionUpdate;
    @BindView(R.id.ll_customer_hotline)
    LinearLayout llCustomerHotline;
    @BindView(R.id.tv_xinqian_title)
    ImageView tvXinQianTitle;
    @BindView(R.id.tv_update_mark)
    TextView tvUpdateMark;
    @BindView(R.id.iv_qrcode)
    ImageView ivQRCode;

    /**
     * Asked for under request code 10, and granting it leads to `dialCustomerHotline`.
     */
    private String[] callPermissions = new String[]{Manifest.permission.CALL_PHONE};
    /**
     * Asked for under request code 11, and the result handler reads the grants at index 0 and then
     * 1, in this order.
     */
    private String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_signature;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        tvTitle.setText(getResources().getString(R.string.about_sign));
        ivQRCode.setVisibility(View.VISIBLE);

        tvCustomerHotLine.setText("400-0000-000");
        tvWebsite.setText("www.esign.example");
        // The version name gets a leading "V", so "1.2.0" is shown as "V1.2.0".
        tvVersionUpdate.setText("V" + AppInfoUtils.getVerName());

        // show the mark when the stored newest version code is above this build's
        if (29 < SpUtils.getValue("NewVersion", -1)) {
            tvUpdateMark.setVisibility(View.VISIBLE);
        } else {
            // With nothing stored, the default of -1 is not above 29, so the mark stays hidden.
            tvUpdateMark.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_protocol, R.id.tv_privacy, R.id.ll_website, R.id.ll_version_update,
            R.id.ll_customer_hotline, R.id.tv_xinqian_title, R.id.iv_qrcode})
    public void onClick(View v) {
        // Only the ids listed in `@OnClick` are routed here by the binding class.
        switch (v.getId()) {
            case R.id.iv_qrcode:
                startActivity(new Intent(this, ShareAppCardActivity.class));
                break;

            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_protocol:
                // The numbers 1 and 4 are the only types `openWebPage` maps to a URL, and they are
                // also passed on as `signWebSort`.
                openWebPage(1);
                break;

            case R.id.tv_privacy:
                openWebPage(4);
                break;

            case R.id.ll_customer_hotline:
                // Without the permission, the request result comes back in
                // `onRequestPermissionsResult` under code 10, which dials after a grant.
                if (PermissionUtils.isPermissionGranted(callPermissions)) {//如果有拨打电话权限
                    dialCustomerHotline("400-0000-000");
                } else {
                    ActivityCompat.requestPermissions(this, callPermissions, 10);
                }
                break;

            case R.id.ll_version_update:
                checkVersionUpdate();
                break;

            case R.id.tv_xinqian_title:
                // The hidden tap streak only counts while the stored "certification" flag is true;
                // otherwise taps on the title do nothing.
                boolean isCertification = SpUtils.getValue("certification", false);
                if (isCertification) {
                    // `uptimeMillis` is monotonic, so the tap intervals are not disturbed by
                    // changes to the wall clock.
                    long thisClickTime = SystemClock.uptimeMillis();
                    long clickInterval = thisClickTime - lastClickTime;
                    lastClickTime = thisClickTime;

                    // Taps less than 600 ms apart extend the streak, and a slower tap restarts it
                    // at 1. For example, taps at 0, 400, 800, 1200 and 1600 ms give counts 1, 2,
                    // 3, 4 and 5, and the fifth tap triggers the reset.
                    if (clickInterval < 600) {
                        clickCount++;
                        // Because this checks for exactly 5, a sixth quick tap makes the count 6
                        // and does not reset again; the user must pause first.
                        if (5 == clickCount) {
                            resetCertification();
                        }
                    } else {
                        clickCount = 1;
                    }
                }
                break;
        }
    }

    /**
     * Asks the server to reset the user's info. Only an HTTP 200 with a body whose `result_code`
     * is 0 shows a toast, clears the local login info, opens login and closes this screen. Other
     * status or result codes do nothing visible, and a network failure shows a short toast.
     */
    private void resetCertification() {
        ApiClient.getRetrofit().create(ApiService.class)
                .resetUserInfo()
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.code() == 200 && response.body() != null) {
                            int result_code = response.body().get("result_code").getAsInt();
                            if (result_code == 0) {
                                ToastUtil.showLong("清除实名认证信息成功");
                                AppUtils.exitClearInfo();
                                startActivity(LoginActivity.class);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        ToastUtil.showShort("服务器响应失败");
                    }
                });
    }

    /**
     * Keeps the last server answer so a storage grant arriving later in
     * `onRequestPermissionsResult` (code 11) can still start the update.
     */
    private ApkVersionEntity.ApkInfo apkInfo;

    /**
     * A `downloadId` other than -1 means a download is already running. In that case the user gets
     * a toast and no second version request is sent.
     */
    private void checkVersionUpdate() {
        long downloadId = DownloadState.downloadId;
        if (downloadId != -1) {
            ToastUtil.showShort(getResources().getString(R.string.downloading));
            return;
        }
        Map<String, Object> options = new HashMap<>();
        // The server is asked for the version of the "Android" package type.
        options.put("type", "Android");
        ApiClient.getRetrofit().create(ApiService.class)
                .updataApkService(options)
                .enqueue(new Callback<ApkVersionEntity>() {
                    @Override
                    public void onResponse(Call<ApkVersionEntity> call, Response<ApkVersionEntity> response) {
                        if (response.code() == 200) {
                            ApkVersionEntity version = response.body();
                            // An HTTP 200 with no body is ignored without any message.
                            if (version == null) return;
                            apkInfo = version.apk_info;
                            // A `result_code` of 0 counts as success; any other value shows the
                            // failure toast.
                            int result_code = version.result_code;
                            if (result_code == 0) {
                                if (PermissionUtils.isPermissionGranted(storagePermissions)) {
                                    startUpdate(apkInfo);
                                } else {
                                    // The update then resumes in `onRequestPermissionsResult`
                                    // under request code 11.
                                    ActivityCompat.requestPermissions(AboutSignature.this, storagePermissions, 11);
                                }
                            } else {
                                showLongToast("获取版本信息失败");
                            }
                        } else {
                            showLongToast("获取版本信息失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<ApkVersionEntity> call, Throwable t) {
                        if(t!=null){
                            Log.e("TAG", String.valueOf(t.getMessage()));
                        }
                        ToastUtil.showShort("服务器响应失败");
                    }
                });
    }

    private long lastClickTime;//上次点击的时间 重新认证
    /**
     * Both fields start at 0, so the first tap's interval is the whole uptime, which normally
     * starts a new streak at 1.
     */
    private int clickCount;//连续点击的次数

    /**
     * Shows a confirm dialog, and only callback type 1 opens the dialer with a `tel:` URI built
     * from `phone`; any other type just dismisses.
     */
    private void dialCustomerHotline(final String phone) {
        new ConfirmDialog(this, new ConfirmCallback() {
            @Override
            public void callback(int type) {
                if (type == 1) {
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }).setContent(getResources().getString(R.string.call_customer_hotline))
                .show();
    }

    /**
     * Type 1 and type 4 each choose a URL. Any other type starts `WebViewActivity` with no
     * `web_url` but still passes `signWebSort`.
     */
    private void openWebPage(int type) {
        Intent intent = new Intent(this, WebViewActivity.class);
        if (type == 1) {//使用协议
            intent.putExtra("web_url", "https://www.esign.example/userPact");
        } else if (type == 4) {//隐私政策
            intent.putExtra("web_url", "https://www.esign.example/userPrivate");
        }
        intent.putExtra("signWebSort", type);
        startActivity(intent);
    }

    /**
     * An empty `grantResults`, as from a cancelled request, counts as a denial and shows the
     * dialog that leads to the app's settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dialCustomerHotline("400-0000-000");
            } else {
                new ConfirmDialog(this, new ConfirmCallback() {
                    @Override
                    public void callback(int type) {
                        if (type == 1) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The "package:" URI points the settings screen at this app's own
                            // details page.
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        }
                    }
                }).setContent(getResources().getString(R.string.no_call_permission))
                        .show();
            }
        } else if (requestCode == 11) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startUpdate(apkInfo);
            } else {
                new ConfirmDialog(this, new ConfirmCallback() {
                    @Override
                    public void callback(int type) {
                        if (type == 1) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        }
                    }
                }).setContent(getResources().getString(R.string.no_read_sd_card_permission))
                        .show();
            }
        }
    }

    /**
     * Returns without doing anything when no version info has been stored yet. Otherwise the
     * server's name, code, path, notes and force flag are passed unchanged to `AppUpdater`.
     */
    private void startUpdate(ApkVersionEntity.ApkInfo apkInfo) {
        if (apkInfo == null) return;
        AppUpdater.from(this)
                .checkBy(1002)
                .serverVersionName(apkInfo.version_name)
                .serverVersionCode(apkInfo.version_code)
                .downloadBy(1003)
                .apkPath(apkInfo.apk_path)
                .updateInfo(apkInfo.update_info)
                .isForce(apkInfo.is_force)
                .isAboutSign(true)
                .update();
    }
}

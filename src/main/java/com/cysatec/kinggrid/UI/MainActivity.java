/*
 * Hosts the app's three main tabs as fragments stacked in one container, showing one and hiding
 * the other two, with the bottom TabLayoutView choosing which. At view setup it also asks the
 * server for the latest Android APK and stores its version code. Once both storage permissions are
 * granted, asking for them first when needed, it hands the result to AppUpdater. The version
 * result is kept in apkInfo between the server reply and the permission answer, and the first tab
 * can lock tab switching through isLoading. A download-complete receiver is registered in onCreate
 * and removed in onDestroy.
 */
package com.cysatec.kinggrid.UI;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.cysatec.kinggrid.ApiService;
import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.UI.fragment.FirstTabFragment;
import com.cysatec.kinggrid.UI.fragment.SecondTabFragment;
import com.cysatec.kinggrid.UI.fragment.ThirdTabFragment;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.entity.ApkVersionEntity;
import com.cysatec.kinggrid.network.ApiClient;
import com.cysatec.kinggrid.updataAppUtils.callback.ConfirmCallback;
import com.cysatec.kinggrid.updataAppUtils.dialog.ConfirmDialog;
import com.cysatec.kinggrid.updataAppUtils.util.AppUpdater;
import com.cysatec.kinggrid.updataAppUtils.util.DownloadState;
import com.cysatec.kinggrid.updataAppUtils.util.UpdateAppReceiver;
import com.cysatec.kinggrid.utils.PermissionUtils;
import com.cysatec.kinggrid.utils.SpUtils;
import com.cysatec.kinggrid.widget.TabLayoutView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseMVPActivity implements FirstTabFragment.TabSwitchListener {
    @BindView(R.id.fl_body)
    FrameLayout flBody;
    @BindView(R.id.tabview)
    TabLayoutView tabLayoutView;

    private FirstTabFragment firstTabFragment;
    private SecondTabFragment secondTabFragment;
    private ThirdTabFragment thirdTabFragment;
    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0] as the write grant and
     * grantResults[1] as the read grant.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Titles and icons are parallel by index, and indexes 0, 1 and 2 map to the first, second and
     * third fragment in switchTab.
     */
    private String[] tabTitles = new String[]{"首页", "文档", "我的"};
    private int[] tabIcons = new int[]{R.drawable.home_selector, R.drawable.information_selector, R.drawable.mine_selector};

    /**
     * Set by the first tab through isLoading; while true, tab clicks are ignored and the highlight
     * is forced back to tab 0.
     */
    private boolean loading = false;
    private UpdateAppReceiver updateReceiver;
    /**
     * Latest server APK info, kept so the permission callback can start the update after the user
     * answers.
     */
    private ApkVersionEntity.ApkInfo apkInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateReceiver = new UpdateAppReceiver();
        //注册广播接收者，监听下载状态
        registerReceiver(updateReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // setupFragments ends by styling tabLayoutView, so that view must already be bound when
        // super.onCreate returns.
        setupFragments(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        initTabLayout();
        checkAppVersion();
    }

    /**
     * 检查apk版本
     */
    private void checkAppVersion() {
        // Any recorded download id skips the server query entirely; only the -1 value lets the
        // check run.
        if (DownloadState.downloadId != -1L) { //判断当前版本是否在下载或者是否已下载完成
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("type", "Android");
        ApiClient.getRetrofit().create(ApiService.class).updataApkService(map)
                .enqueue(new Callback<ApkVersionEntity>() {
                    @Override
                    public void onResponse(Call<ApkVersionEntity> call, Response<ApkVersionEntity> response) {
                        // Only an HTTP 200 with a body whose result_code is 0 and whose apk_info
                        // is present leads on; every other reply is dropped silently.
                        if (response.code() == 200) {
                            ApkVersionEntity entity = response.body();
                            if (entity == null) {
                                return;
                            }
                            apkInfo = entity.apk_info;
                            if (entity.result_code == 0 && apkInfo != null) {
                                //保存服务器上最新的apk版本号
                                SpUtils.putValue("NewVersion", apkInfo.version_code);
                                boolean result = PermissionUtils.isPermissionGranted(permissions);
                                if (result) { //检查权限
                                    startUpdate(apkInfo);
                                } else {
                                    // Request code 1 is the value onRequestPermissionsResult
                                    // checks for.
                                    ActivityCompat.requestPermissions(MainActivity.this, permissions, 1);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApkVersionEntity> call, Throwable t) {
                        // String.valueOf turns a null message into "null", so Log.e always gets a
                        // non-null string.
                        Log.e("TAG", String.valueOf(t.getMessage()));
                    }
                });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 相关权限通过才去更新版本
        if (requestCode == 1) { // 权限申请
            // Both grants must pass. On any denial, a dialog explains the missing storage
            // permission and, when it reports state 1, opens this app's system settings page.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startUpdate(apkInfo);
            } else {
                new ConfirmDialog(MainActivity.this, new ConfirmCallback() {
                    @Override
                    public void callback(int state) {

                        if (state == 1) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:" + getPackageName());
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }
                })
                        .setContent(getResources().getString(R.string.no_read_sd_card_permission))
                        .show();
            }

        }
    }

    /**
     * 初始化底部tab标签控件
     */
    private void initTabLayout() {
        tabLayoutView.setDataSource(tabTitles, tabIcons, 0);
        tabLayoutView.setImageStyle(25, 25);
        tabLayoutView.setTextStyle(12, R.color.color_black, R.color.colorPrimaryDark);
        tabLayoutView.initDatas();
        tabLayoutView.setOnItemOnclickListener(new TabLayoutView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (loading) {
                    tabLayoutView.setSelectStyle(0);
                    return;
                }
                switchTab(position);
            }
        });
    }

    //  消息提醒
    public void setDots() {
        // Fixed counts: tab 0 gets 1, tab 1 gets 0 and tab 2 gets 3.
        tabLayoutView.setDotsCount(0, 1);
        tabLayoutView.setDotsCount(1, 0);
        tabLayoutView.setDotsCount(2, 3);
    }


    //  生成fragment
    private void setupFragments(Bundle savedInstanceState) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fresh start creates and adds the three fragments under fixed tags. After recreation
        // the fragment manager already holds them, so they are looked up by the same tags instead
        // of being added twice, and the tag strings in both branches must stay in sync.
        if (savedInstanceState == null) {
            firstTabFragment = new FirstTabFragment();
            secondTabFragment = new SecondTabFragment();
            thirdTabFragment = new ThirdTabFragment();
            transaction.add(R.id.fl_body, firstTabFragment, "firstTabFragment");
            transaction.add(R.id.fl_body, secondTabFragment, "secondTabFragment");
            transaction.add(R.id.fl_body, thirdTabFragment, "thirdTabFragment");

        } else {
            firstTabFragment = (FirstTabFragment) getSupportFragmentManager().findFragmentByTag("firstTabFragment");
            secondTabFragment = (SecondTabFragment) getSupportFragmentManager().findFragmentByTag("secondTabFragment");
            thirdTabFragment = (ThirdTabFragment) getSupportFragmentManager().findFragmentByTag("thirdTabFragment");
        }
        // In the restore branch this commits an empty transaction; switchTab(0) then shows the
        // first tab, so a recreated activity always returns to tab 0.
        transaction.commit();
        switchTab(0);
        tabLayoutView.setSelectStyle(0);
    }

    //  显示隐藏切换fragment
    private void switchTab(int position) {
        switch (position) {
            case 0:
                switchFirst();
                break;
            case 1:
                switchSec();
                break;
            case 2:
                switchThird();
                break;
            // Any position other than 1 or 2 falls back to the first tab.
            default:
                switchFirst();
                break;
        }
    }

    public void switchFirst() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.show(firstTabFragment);
        transaction.hide(secondTabFragment);
        transaction.hide(thirdTabFragment);
        // commitAllowingStateLoss lets a switch after onSaveInstanceState go through instead of
        // throwing, at the cost of the change being lost if the state is later restored.
        transaction.commitAllowingStateLoss();
    }

    public void switchSec() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.show(secondTabFragment);
        transaction.hide(firstTabFragment);
        transaction.hide(thirdTabFragment);
        transaction.commitAllowingStateLoss();
    }

    public void switchThird() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.show(thirdTabFragment);
        transaction.hide(secondTabFragment);
        transaction.hide(firstTabFragment);
        transaction.commitAllowingStateLoss();
    }

    private void startUpdate(ApkVersionEntity.ApkInfo apkInfo) {
        // Guards the permission path, where apkInfo is still null if no successful version reply
        // has been stored.
        if (apkInfo == null) {
            return;
        }
        // Passes the server's version name, version code, APK path, update text and force flag to
        // AppUpdater and starts it.
        AppUpdater.from(this).checkBy(1002).
                serverVersionName(apkInfo.version_name).
                serverVersionCode(apkInfo.version_code).
                downloadBy(1003).
                apkPath(apkInfo.apk_path).
                updateInfo(apkInfo.update_info).
                isForce(apkInfo.is_force).
                isAboutSign(false).
                update();
    }

    /**
     * 从first tab 页面点击触发的 fragment 切换
     */
    @Override
    public void switchOnclick(String flag) {
        // Switches to the second tab and highlights it before telling that fragment which list to
        // open. Flags other than "1", "2" and "3" only switch, and a null flag throws at the
        // String switch.
        switchSec();
        tabLayoutView.setSelectStyle(1);
        switch (flag) {
            case "1":
                secondTabFragment.toMeSign();
                break;
            case "2":
                secondTabFragment.toOther();
                break;
            case "3":
                secondTabFragment.toComplete();
                break;
        }
    }

    @Override
    public void isLoading(boolean flag) {
        this.loading = flag;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly; since super is never called and false is returned,
        // no key gets the default Activity handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in onCreate, so the receiver is unregistered once per
        // instance.
        unregisterReceiver(updateReceiver);
    }
}

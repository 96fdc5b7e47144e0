/*
 * Decides at launch where the user goes. With a stored user token it opens the main screen, then
 * may open the file picker for a path taken from the launching intent, and a contract detail or
 * add-contact screen from that intent's query parameters, and then closes. Without a token but
 * with a path it sends the user to login. Otherwise it stays up with two buttons: one opens login,
 * the other sends a quick-start request whose result comes back through a weak-reference handler
 * on the main thread. The requesting flag blocks overlapping quick-start calls, and onDestroy
 * drops the handler so late network replies are ignored.
 */
package com.cysatec.kinggrid.UI;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.cysatec.kinggrid.ApiService;
import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.XQApplication;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.entity.ContractListBean;
import com.cysatec.kinggrid.entity.QuickStartEntity;
import com.cysatec.kinggrid.entity.UserBean;
import com.cysatec.kinggrid.network.ApiClient;
import com.cysatec.kinggrid.utils.AppPaths;
import com.cysatec.kinggrid.utils.FileIoUtils;
import com.cysatec.kinggrid.utils.FileTypeUtils;
import com.cysatec.kinggrid.utils.NetworkUtils;
import com.cysatec.kinggrid.utils.StringUtils;
import com.cysatec.kinggrid.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashUIActivity extends BaseMVPActivity {
    @BindView(R.id.btn_quick_start)
    Button btnQuickStart;
    @BindView(R.id.btn_start)
    Button btnStart;

    /**
     * filePath starts empty and is filled from the data URI's path in getFilePath, so an empty
     * value means no file came with the intent. fileCopied is set only by savaFile.
     */
    private boolean fileCopied = false;
    private String filePath = "";

    /**
     * True while a quick-start call is in flight. Both Retrofit callbacks reset it, so onClick
     * ignores further taps until a reply or failure arrives.
     */
    private boolean requesting = false;




    @Override
    public void initView() {

        // Must run before the token check, because both branches below depend on filePath.
        getFilePath();

        if(!StringUtils.isEmpty(XQApplication.getUsetToken())){
            startActivity(MainActivity.class);
            // A URI whose path is exactly /openApp only opens the app; it is never treated as a
            // file.
            if (!StringUtils.isEmpty(filePath) && !"/openApp".equals(filePath)) {
                Log.i("lsm", "filePath:" + filePath);
                // A file inside the app's own data directory is refused with the same
                // unsupported-type toast as a wrong file type.
                if (FileTypeUtils.isSupportFileType(filePath) && !isAppDataFile(filePath)) {
                    // A size above 5242880, as reported by getFileSize, is refused with a toast
                    // instead of opening the picker; a size of exactly 5242880 is accepted.
                    if(FileTypeUtils.getFileSize(filePath) <= 5242880L){
                        Intent intent = new Intent(this, FileSelectActivity.class);
                        intent.putExtra("FilePath", filePath);
                        startActivity(intent);
                    }else{
                        ToastUtil.showShort(getResources().getString(R.string.file_size_to_large));
                    }
                } else {
                    ToastUtil.showLong(getResources().getString(R.string.unsupport_file_type));
                }
            }

            // The same data URI is read again for query parameters, so one link can carry a path
            // as well as contract or contact values. Each screen is started independently.
            Intent intent = getIntent();
            if(intent != null){
                Uri uri = intent.getData();
                if(uri != null){
                    String contractId = uri.getQueryParameter("contract_id");
                    if(!StringUtils.isEmpty(contractId)){
                        openContractDetail(contractId);
                    }

                    String contactId = uri.getQueryParameter("contact_id");
                    String contactName = uri.getQueryParameter("contact_name");
                    // The add-contact screen opens only when both values are present; a link with
                    // just one of them opens nothing.
                    if(!StringUtils.isEmpty(contactId) && !StringUtils.isEmpty(contactName)){
                        openAddContact(contactName, contactId);
                    }
                }

            }
            // The splash closes after handing off. When there is no token and no file path,
            // neither branch finishes it, so it stays open to show the start buttons.
            finish();
        }else{
            if(!StringUtils.isEmpty(filePath)){
                startActivity(LoginActivity.class);
                finish();
            }
        }

        // 不是任务栈的根 Activity 时直接关闭
        if (!this.isTaskRoot()) {
            finish();
            return;
        }
    }

    /**
     * Compares canonical paths, so '..' segments and links are resolved first. With data dir
     * /data/user/0/pkg, the path /data/user/0/pkg/files/a.pdf gives true. /data/user/0/pkgX/a.pdf
     * gives false, because a separator is appended before the prefix test. If either path cannot
     * be resolved it answers true, so the file is rejected.
     */
    private boolean isAppDataFile(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String canonical = new File(path).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    private void openAddContact(String contactName, String contactId){
        UserBean user = new UserBean();
        user.setName(contactName);
        // The contact id from the link is stored as the user's phone.
        user.setPhone(contactId);
        Intent intent = new Intent(this, AddContactActivity.class);
        intent.putExtra("AddContactValue", user);
        intent.putExtra("QrCodeAddContactValue", true);
        startActivity(intent);
    }

    private void openContractDetail(String contractId){
        ContractListBean contractBean = new ContractListBean();
        // Only the contract id is set; the detail screen receives an otherwise empty bean.
        contractBean.setContractId(contractId);
        Intent intent = new Intent(this, ContractDetailActivity.class);
        intent.putExtra("ContractDetail", contractBean);
        startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initPresenter() {

    }

    @OnClick({R.id.btn_start, R.id.btn_quick_start})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start:
                startActivity(LoginActivity.class);
                finish();
                break;
            case R.id.btn_quick_start:
                // The network check comes first, so without a connection no request is made and
                // requesting is left unchanged.
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtil.showShort(getResources().getString(R.string.no_network));
                    return;
                }
                if(!requesting){
                    quickStart();
                }
                break;
        }
    }


    /**
     * Created together with the activity on its main thread, so messages sent from the network
     * callbacks are handled there. onDestroy sets this field to null.
     */
    private SplashHandler handler = new SplashHandler(this);

    private static class SplashHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep a destroyed activity alive; handleMessage
         * does nothing once the activity has been collected.
         */
        private final WeakReference<SplashUIActivity> activityRef;

        public SplashHandler(SplashUIActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SplashUIActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // what 1 carries the QuickStartEntity and opens the web view at its signing
                    // URL with sort value 2. what -1 carries only a message string, which is shown
                    // as a toast; arg1 is not read.
                    case 1: {
                        QuickStartEntity quickStartEntity = (QuickStartEntity) msg.obj;

                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("web_url", quickStartEntity.currentSignUrl);
                        intent.putExtra("signWebSort", 2);
                        activity.startActivity(intent);
                        break;
                    }
                    case -1: {
                        String msgInfo = (String) msg.obj;
                        ToastUtil.showShort(msgInfo);
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    }

    private void quickStart() {
        requesting = true;
        ApiClient.getRetrofit().create(ApiService.class).quickStart()
                .enqueue(new Callback<QuickStartEntity>() {
                    @Override
                    public void onResponse(Call<QuickStartEntity> call, Response<QuickStartEntity> response) {
                        // Reset before the reply is inspected, so every outcome allows another
                        // tap. That includes a 200 with a null body, which sends no message at
                        // all.
                        requesting = false;
                        if (response.code() == 200) {
                            QuickStartEntity quickStartEntity = response.body();
                            if (quickStartEntity != null) {
                                // A result_code of 0 counts as success. Any other code is passed
                                // in arg1 together with the server's result_msg.
                                if (quickStartEntity.result_code == 0) {
                                    if (handler != null) {
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        msg.obj = quickStartEntity;
                                        handler.sendMessage(msg);
                                    }
                                } else {
                                    if (handler != null) {
                                        Message msg = Message.obtain();
                                        msg.what = -1;
                                        msg.arg1 = quickStartEntity.result_code;
                                        msg.obj = quickStartEntity.result_msg;
                                        handler.sendMessage(msg);
                                    }
                                }
                            }
                        } else {
                            // A non-200 HTTP status sends the fixed failure text, with the status
                            // in arg1.
                            if (handler != null) {
                                Message msg = Message.obtain();
                                msg.what = -1;
                                msg.arg1 = response.code();
                                msg.obj = "服务器响应失败";
                                handler.sendMessage(msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<QuickStartEntity> call, Throwable throwable) {
                        requesting = false;
                        if (handler != null) {
                            Message msg = Message.obtain();
                            msg.what = -1;
                            // Transport failures put 400 in arg1, but only the message text is
                            // used by the handler.
                            msg.arg1 = 400;
                            msg.obj = "服务器响应失败";
                            handler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Takes the path part of the launching intent's data URI; when there is no data URI, filePath
     * keeps its previous value.
     */
    public void getFilePath(){
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if(uri !=null) {
            filePath = uri.getPath();
        }
    }

    /**
     * Sets filePath to the app's file directory plus the last segment of the incoming path,
     * including its leading slash, then copies the source file into that directory. For
     * /x/y/doc.pdf the new path ends in /doc.pdf.
     */
    public void savaFile(){
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if(uri !=null) {
            String tmpfilePath = uri.getPath();
            Log.e("lsm","path = " + tmpfilePath);
            filePath = AppPaths.getDirFilePath() + tmpfilePath.substring(tmpfilePath.lastIndexOf("/"), tmpfilePath.length());

            //copy from tmpfilePath to filePath
            fileCopied = FileIoUtils.copyFile(tmpfilePath, AppPaths.getDirFilePath());
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing queued messages and nulling the field lets the null checks in the Retrofit
        // callbacks drop any reply that arrives after destruction.
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }
}

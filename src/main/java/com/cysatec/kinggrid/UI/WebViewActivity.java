/*
 * Hosts a web page for the signing flow and bridges it to native handwriting capture. initView
 * sets up the WebView, picks a title from the "signWebSort" extra and loads "web_url". Page script
 * calls tosign.handWrite(), which checks storage permissions and opens RevisionActivity. That
 * activity returns an image path, which is converted to Base64 and handed to the page's
 * handWriteCallback through SignWriteHandler. If permission is refused, a dialog offers the system
 * app-settings screen instead.
 */
package com.cysatec.kinggrid.UI;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.sign.RevisionActivity;
import com.cysatec.kinggrid.updataAppUtils.dialog.ConfirmDialog;
import com.cysatec.kinggrid.updataAppUtils.callback.ConfirmCallback;
import com.cysatec.kinggrid.utils.BitmapUtils;
import com.cysatec.kinggrid.utils.PermissionUtils;
import com.cysatec.kinggrid.utils.ToastUtil;

import java.lang.ref.WeakReference;

public class WebViewActivity extends BaseMVPActivity {


    /**
     * Request codes that route results back into this flow: 12 is matched in
     * onRequestPermissionsResult and 13 in onActivityResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 12;
    private static final int HANDLE_IAMGE_REQUEST_CODE = 13;
    @BindView(R.id.webview)
    WebView mWebView;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;

    /**
     * Read and write are requested together, and onRequestPermissionsResult reads grantResults in
     * this same order: index 0 is read, index 1 is write.
     */
    private String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @OnClick({R.id.iv_back})
    public void onClick(View v){


        switch (v.getId()){

            case R.id.iv_back:

                finish();

                break;
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.webview_layout;
    }

    @Override
    public void initPresenter() {

    }

    /**
     * Created while the activity is constructed on the main thread, so the handler binds to the
     * main looper and runs loadUrl on the UI thread.
     */
    private SignWriteHandler mSignWriteHandler = new SignWriteHandler(this);

    /**
     * Static, holding the activity only weakly, so queued messages do not keep a finished activity
     * reachable; a collected activity makes handleMessage do nothing.
     */
    private static class SignWriteHandler extends Handler {


        private final WeakReference<WebViewActivity> activityRef;

        public SignWriteHandler(WebViewActivity activity) {

            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            WebViewActivity webViewActivity = activityRef.get();

            if (webViewActivity != null) {

                switch (msg.what) {

                    case 1:

                        // The Base64 text is wrapped in single quotes as a JavaScript string
                        // argument; an obj of "abc" loads javascript:handWriteCallback('abc').
                        webViewActivity.mWebView.loadUrl("javascript:handWriteCallback("+"'"+msg.obj.toString()+"'"+")");

                        break;


                }

            }


        }
    }

    @Override
    public void initView() {


        settingWebView();
        Intent intent = getIntent();
        if(intent!=null){

            // A missing extra gives -1 and falls to the final else; 3 takes the title from
            // "signContractName" rather than a string resource.
            int signWebType = intent.getIntExtra("signWebSort", -1);
            if(signWebType==2){
                tvTitle.setText(getResources().getString(R.string.quick_start));

            }else if(signWebType==3){
                String contractName = intent.getStringExtra("signContractName");
                tvTitle.setText(contractName);
            }else if(signWebType==4){
                tvTitle.setText(getResources().getString(R.string.protocol));
            }else if(signWebType==5){
                tvTitle.setText(getResources().getString(R.string.protocol_three));
            }else {
                tvTitle.setText(getResources().getString(R.string.protocol_two));
            }

            String webUrl = intent.getStringExtra("web_url");
            // Loaded only after settingWebView, so JavaScript and the tosign bridge are active
            // from the first page.
            mWebView.loadUrl(webUrl);
        }


    }

    @SuppressLint("JavascriptInterface")
    private void settingWebView() {

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Network images stay blocked while the page loads and are unblocked in onPageFinished, so
        // text renders before images are fetched.
        settings.setBlockNetworkImage(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is on only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        // Page script reaches WebAppInterface as the global object tosign, for example
        // tosign.handWrite().
        mWebView.addJavascriptInterface(new WebAppInterface(), "tosign");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("TAG", "url :" + url);
                // Every navigation is loaded in this same WebView; returning true stops the
                // default handling from passing the URL elsewhere.
                view.loadUrl(url);

                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mWebView.getSettings().setBlockNetworkImage(false);
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书无效时不继续加载
                handler.cancel();
            }
        });

        mWebView.setWebChromeClient(mWebChromeClient);
    }

    // 文件选择回调
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {


            return true;
        }


    };

    public class WebAppInterface {

        //点位手写签名按钮
        @JavascriptInterface
        public void handWrite() {

            // With both permissions held, the writer opens at once; otherwise the flow continues
            // in onRequestPermissionsResult, which opens the writer only if both are granted.
            if(PermissionUtils.isPermissionGranted(permissions)){

                showHandleWriter();
            }else {

                ActivityCompat.requestPermissions(WebViewActivity.this,
                        permissions,
                        PERMISSION_REQUEST_CODE);
            }
        }


        //H5签署成功回调
        @JavascriptInterface
        public void successSignCall(String signContractId) {

            // Only shows a toast; signContractId is not used here.
            ToastUtil.showShort("签署成功");
        }




    }


    private void showHandleWriter() {

        Intent intent = new Intent(this , RevisionActivity.class);
        // The returned image is handled in onActivityResult under request code 13.
        startActivityForResult(intent , HANDLE_IAMGE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 15 is the result code this code accepts from RevisionActivity, with the image path in
        // the "RevisionImage" extra; any other result code leaves the page untouched.
        if(requestCode==HANDLE_IAMGE_REQUEST_CODE&&resultCode==15){

            String filePath = data.getStringExtra("RevisionImage");
            Message message = Message.obtain();
            message.what = 1;
            message.obj = BitmapUtils.filePathToBase64(filePath);
            // Posted as what = 1, the only case SignWriteHandler handles.
            mSignWriteHandler.sendMessage(message);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Both entries must be granted; a denial of either one shows the settings dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                showHandleWriter();

            } else {

                new ConfirmDialog(this, new ConfirmCallback() {
                    @Override
                    public void callback(int type) {

                        // Type 1 is the confirming choice in this dialog; it opens this app's
                        // system details screen so storage permission can be granted by hand.
                        if (type == 1) {

                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        }
                    }
                }).setContent(getResources().getString(R.string.no_read_sd_card_permission)).show();
            }

        }
    }

    @Override
    protected void onDestroy() {



        if(mSignWriteHandler!=null){

            // Drops any queued handWriteCallback message so none reaches the WebView after the
            // activity is destroyed.
            mSignWriteHandler.removeCallbacksAndMessages(null);
            mSignWriteHandler = null;
        }

        super.onDestroy();
    }
}

/*
 * Shows the user's contracts from the last 30 days (the fixed "30d" argument) as a paged list, and
 * starts new contracts from the same screen. Swipe-to-refresh loads page 1 and replaces the list,
 * and load more appends the following pages. Every DocView callback from the presenter only posts
 * a message to FragmentHandler, which changes the views; onDestroy clears and nulls that handler
 * so later callbacks are dropped. Starting a contract takes permission and certification checks, a
 * popup menu, then either another activity or picked or photographed images sent by uploadFiles.
 * While an upload runs, pbLoadingPic is visible and the tab, scanner and launch clicks return
 * early.
 */
package com.cysatec.kinggrid.UI.fragment;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cysatec.kinggrid.ApiService;
import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.UI.CameraTrickActivity;
import com.cysatec.kinggrid.UI.CertificationActivity;
import com.cysatec.kinggrid.UI.CreateContractActivity;
import com.cysatec.kinggrid.UI.FileSelectActivity;
import com.cysatec.kinggrid.UI.LoginActivity;
import com.cysatec.kinggrid.UI.ModelSelectActivity;
import com.cysatec.kinggrid.UI.adapter.ContractListAdapter;
import com.cysatec.kinggrid.UI.adapter.baseLoadMore.CommonLoadMoreView;
import com.cysatec.kinggrid.UI.adapter.baseLoadMore.LoadMoreAdapter;
import com.cysatec.kinggrid.UI.adapter.baseLoadMore.OnRetryClickListener;
import com.cysatec.kinggrid.base.BaseFragment;
import com.cysatec.kinggrid.camera.QRScannerActivity;
import com.cysatec.kinggrid.contract.DocContract;
import com.cysatec.kinggrid.entity.ContractBean;
import com.cysatec.kinggrid.entity.ContractCreateEntity;
import com.cysatec.kinggrid.entity.ContractListBean;
import com.cysatec.kinggrid.entity.ContractListEntity;
import com.cysatec.kinggrid.model.DocModel;
import com.cysatec.kinggrid.multiImageSelector.ImageSelectorBuilder;
import com.cysatec.kinggrid.network.ApiClient;
import com.cysatec.kinggrid.presenter.DocPresenter;
import com.cysatec.kinggrid.updataAppUtils.dialog.ConfirmDialog;
import com.cysatec.kinggrid.updataAppUtils.callback.ConfirmCallback;
import com.cysatec.kinggrid.utils.AppUtils;
import com.cysatec.kinggrid.utils.BitmapUtils;
import com.cysatec.kinggrid.utils.PermissionUtils;
import com.cysatec.kinggrid.utils.SdCardUtils;
import com.cysatec.kinggrid.utils.SpUtils;
import com.cysatec.kinggrid.utils.StringUtils;
import com.cysatec.kinggrid.utils.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class FirstTabFragment extends BaseFragment<DocPresenter, DocModel> implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, DocContract.DocView {

    @BindView(R.id.ll_wait_me_sign)
    RelativeLayout llWaitMeSign;
    @BindView(R.id.ll_contract_launch)
    LinearLayout llContractLaunch;
    @BindView(R.id.ll_complete)
    LinearLayout llComplete;
    @BindView(R.id.rv_list)
    RecyclerView rvRecycleView;
    @BindView(R.id.iv_scanner)
    ImageView ivScanner;
    @BindView(R.id.swipeRefresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.pb_loading_pic)
    ProgressBar pbLoadingPic;
    @BindView(R.id.tv_wait_me_num)
    TextView tvWaitMeNumber;

    private ContractListAdapter contractAdapter;
    private CommonLoadMoreView loadMoreView;          //上拉加载更多

    /**
     * Set to "1" for the wait-me-sign entry or "3" for the completed entry by onViewClicked, then
     * passed to tabListener.switchOnclick.
     */
    private String currentTab;
    /**
     * Assigned in onAttach only when the host context implements TabSwitchListener; otherwise it
     * stays null.
     */
    public TabSwitchListener tabListener;

    /**
     * A new PopupWindow is built on each showSignPopup call, and onClick dismisses it before
     * acting on any menu item.
     */
    private PopupWindow signPopup;

    //需要动态检测的权限
    private String[] requiredPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Read and reset by onStart, so exactly one onStart after an upload begins skips the list
     * reload.
     */
    private boolean skipNextRefresh = false;   //上传文件时置为true，下一次onStart时跳过一次合同列表刷新

    /**
     * Load more and Retry increment this before requesting, and a load-more error (message -1)
     * decrements it again, so Retry asks for the same page. onRefresh resets it to 1.
     */
    private int pageIndex = 1;                //上一次请求的数据页数
    /**
     * Sent as the page length and also used as the threshold in message 4: a first page shorter
     * than this turns load more off.
     */
    private int pageSize = 10;                //列表一页的数据 默认10条

    /**
     * Shared by pickImages, which clears it so the selector opens with nothing preselected, and by
     * onActivityResult, which refills it with the chosen files before uploading.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();              //选择的文件路径

    /**
     * Becomes null in onDestroy; every method that posts to it checks for null first.
     */
    private FragmentHandler handler = new FragmentHandler(this);       //通过弱引用持有fragment，避免内存泄漏

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TabSwitchListener) {
            tabListener = (TabSwitchListener) context;
        }
    }

    @Override
    public void initPresenter() {
        // Connects the presenter to this view and the model through fields supplied by
        // BaseFragment.
        presenter.setVM(this, model);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_firtst;
    }

    @Override
    protected void initView() {
        rvRecycleView.setHasFixedSize(true);
        rvRecycleView.setItemAnimator(new DefaultItemAnimator());
        rvRecycleView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Load more is on at first; message 4 switches it off when a refreshed first page comes
        // back short.
        contractAdapter = new ContractListAdapter(getActivity(), R.layout.first_tab_list_item);
        contractAdapter.setLoadMoreEnable(true);

        loadMoreView = new CommonLoadMoreView(getActivity());
        loadMoreView.setOnRetryClickListener(new OnRetryClickListener() {
            @Override
            public void OnRetryClick() {
                // The pre-increment asks for the page after pageIndex. After a failed page 2,
                // message -1 has set pageIndex back to 1, so Retry asks for page 2 again.
                getDocList(++pageIndex + "", pageSize + "", "", "", "30d", true);
            }
        });
        contractAdapter.setLoadMoreView(loadMoreView);
        // Inflated with the RecyclerView as parent for layout params but not attached, so the
        // adapter owns where it appears.
        contractAdapter.setEmptyView(LayoutInflater.from(getActivity()).inflate(R.layout.empty_layout, rvRecycleView, false));
        // Starts the adapter with no data until the first onRefresh response arrives.
        contractAdapter.setData(null);

        rvRecycleView.setAdapter(contractAdapter);
        contractAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The increment happens before the request; if the request fails, message -1 takes
                // it back.
                ++pageIndex;
                getDocList(pageIndex + "", pageSize + "", "", "", "30d", true);
            }
        });
        swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list reloads on every start, including returns from other screens, unless an upload
        // has set the flag.
        if (!skipNextRefresh) {
            onRefresh();
        } else {
            skipNextRefresh = false;
        }
    }

    @Override
    public void showLoading(String tip) {
        if (handler != null) {
            // Message 2 only turns on the swipe spinner; the tip text in obj is not read by the
            // handler.
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = tip;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void stopLoading() {
        if (handler != null) {
            // Message 3 turns off the swipe spinner.
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void showErrorTip(int code, String msg) {
        if (handler != null) {
            Message errMsg = Message.obtain();
            // Message -2 clears the upload progress and loading state, and either sends the user
            // to login (code 50003) or shows msg as a toast.
            errMsg.what = -2;
            errMsg.arg1 = code;
            errMsg.obj = msg;
            handler.sendMessage(errMsg);
        }
    }

    @Override
    public void showEmpty() {
        if (handler != null) {
            // Message 1 replaces the adapter data with null.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 弹出发起合同二级菜单的点击监听
     */
    @Override
    public void onClick(View v) {
        // Dismissing first means the close button needs no case of its own; each item closes the
        // menu before anything else happens.
        signPopup.dismiss();
        switch (v.getId()) {
            case R.id.tv_use_model:
                //使用模板
                startActivity(new Intent(getActivity(), ModelSelectActivity.class));
                break;
            case R.id.tv_use_local_file:
                //使用本地文件
                startActivity(new Intent(getActivity(), FileSelectActivity.class));
                break;
            case R.id.tv_use_pic_upload:
                //上传图片
                pickImages();
                break;
            case R.id.tv_take_pic_upload:
                //拍照上传
                takePhoto();
                break;
            case R.id.iv_close_popup:
                //关闭弹出菜单
                break;
            default:
                break;
        }
    }

    /**
     * 拍照上传
     */
    private void takePhoto() {
        //执行拍照前，应该先判断SD卡是否存在
        if (!SdCardUtils.SDCardExist()) {
            // Without external storage there is nowhere for the photo, so the camera screen is not
            // opened.
            ToastUtil.showShort(this.getResources().getString(R.string.external_unavailable));
            return;
        }
        Intent takePhotoIntent = new Intent(this.getActivity(), CameraTrickActivity.class);
        // The generated name goes to CameraTrickActivity as "albumName".
        String photoName = BitmapUtils.getPhotoFileName();
        takePhotoIntent.putExtra("albumName", photoName);
        //启动意图，传入请求代码
        int requestCode = 15;
        // The request code also goes in as an extra; onActivityResult matches the result by the
        // same value, 15.
        takePhotoIntent.putExtra("requestCode", requestCode);
        startActivityForResult(takePhotoIntent, requestCode);
    }

    /**
     * 从相册选取图片
     */
    private void pickImages() {
        ImageSelectorBuilder builder = ImageSelectorBuilder.create(getActivity());
        // Gallery only, multi-select, at most 5 images; results come back to this fragment under
        // request code 4.
        builder.showCamera(false);
        builder.count(5);
        builder.multi();
        selectedPaths.clear();
        builder.origin(selectedPaths);
        builder.start(this, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED is handled, so the request code alone picks the
        // branch.
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                break;
            default:
                switch (requestCode) {
                    case 4:
                        selectedPaths.clear();
                        // The selector returns the chosen paths under "select_result", and they
                        // replace the current selection before uploading.
                        selectedPaths.addAll(data.getStringArrayListExtra("select_result"));
                        uploadFiles(selectedPaths);
                        break;
                    case 15:
                        if (data != null && data.getExtras() != null) {
                            String path = data.getStringExtra("photoPath");
                            if (!StringUtils.isEmpty(path)) {
                                // The second argument is the file name with its leading slash,
                                // e.g. "/a/b/x.jpg" gives "/x.jpg"; the returned path is the one
                                // uploaded.
                                String photoPath = BitmapUtils.decodeBitmapFromTakePic(path, path.substring(path.lastIndexOf("/"), path.length()));
                                selectedPaths.clear();
                                selectedPaths.add(photoPath);
                                uploadFiles(selectedPaths);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * 一键发起合同，上传预处理图片
     */
    private void uploadFiles(ArrayList<String> paths) {

        // Raises the flag so the next onStart does not reload the list, then shows the progress
        // bar and marks the adapter and host tab as loading; the early-return checks elsewhere
        // rely on pbLoadingPic being visible.
        skipNextRefresh = true;
        pbLoadingPic.setVisibility(View.VISIBLE);
        contractAdapter.setIsLoading(true);
        tabListener.isLoading(true);

        // Builds one multipart part per path, all under the same form field "contract_files" and
        // each named after its file.
        List<MultipartBody.Part> parts = new ArrayList<>();

        //拼接参数
        for (String path : paths) {
            File file = new File(path);
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part part = MultipartBody.Part.createFormData("contract_files", file.getName(), requestBody);
            parts.add(part);
        }
        // Sent asynchronously; on success the server's draft entity is passed to
        // CreateContractActivity under the extra "CreateContract".
        ApiClient.getRetrofit().create(ApiService.class).uploadContractFile(parts).enqueue(new retrofit2.Callback<ContractCreateEntity>() {
            @Override
            public void onResponse(Call<ContractCreateEntity> call, Response<ContractCreateEntity> response) {
                // Only HTTP 200 counts as a response; any other status becomes an error tip with
                // that status code.
                if (response.code() == 200) {  //请求成功
                    final ContractCreateEntity fileCreateEntity = response.body();
                    if (fileCreateEntity != null) {
                        int code = fileCreateEntity.result_code;
                        String msg = fileCreateEntity.result_msg;
                        // A result_code of 0 means the draft was created. Only this path clears
                        // the loading state directly; the error paths clear it through message -2.
                        if (code == 0) {
                            pbLoadingPic.setVisibility(View.GONE);
                            contractAdapter.setIsLoading(false);
                            tabListener.isLoading(false);
                            // Destroyed meanwhile (handler null): there is no screen to open the draft from.
                            if (handler != null) {
                                Intent intent = new Intent(getActivity(), CreateContractActivity.class);
                                intent.putExtra("CreateContract", fileCreateEntity);
                                startActivity(intent);
                            }
                        } else {
                            // A non-zero server code is passed on, so code 50003 leads to the
                            // login screen in message -2.
                            showErrorTip(code, msg);
                        }
                    } else {
                        showErrorTip(response.code(), "返回对象为空");
                    }
                } else {    //请求失败
                    showErrorTip(response.code(), "服务器响应失败");
                }
            }

            @Override
            public void onFailure(Call<ContractCreateEntity> call, Throwable t) {
                // Network failures have no HTTP status, so they are reported as code 400.
                showErrorTip(400, "服务器响应失败");
            }
        });
    }

    /**
     * 判断是否有权限,没有就申请，点击事件才有动态检测
     */
    @OnClick({R.id.iv_scanner, R.id.ll_contract_launch})
    public void onClickView(View view) {
        // Scanning needs only the camera permission. When it is missing, the request uses code 2,
        // and onRequestPermissionsResult opens the scanner once the permission is granted.
        if (view.getId() == R.id.iv_scanner) {
            if (PermissionUtils.isPermissionGranted(new String[]{Manifest.permission.CAMERA})) {
                //启动二维码扫描界面
                if (pbLoadingPic.getVisibility() == View.VISIBLE) {
                    return;
                }
                Intent intent = new Intent(getActivity(), QRScannerActivity.class);
                startActivity(intent);
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            }
        }
        if (view.getId() == R.id.ll_contract_launch) {
            // Launching needs all three permissions in requiredPermissions, plus the stored
            // "certification" flag (false when unset); an uncertified user gets a dialog whose
            // confirm choice (result 1) opens CertificationActivity.
            if (PermissionUtils.isPermissionGranted(requiredPermissions)) {
                if (SpUtils.getValue("certification", false)) {
                    if (pbLoadingPic.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    showSignPopup();
                } else {
                    new ConfirmDialog(getActivity(), new ConfirmCallback() {
                        @Override
                        public void callback(int result) {
                            if (result == 1) {
                                Intent intent = new Intent(getActivity(), CertificationActivity.class);
                                startActivity(intent);
                            }
                        }
                    }).setContent(getResources().getString(R.string.certification_first)).show();
                }
            } else {
                // Request code 3 is matched in onRequestPermissionsResult, which shows the popup
                // once all three are granted.
                requestPermissions(requiredPermissions, 3);
            }
        }
    }

    /**
     * 弹出选择合同发起方式的菜单
     */
    private void showSignPopup() {
        // Inflated without a parent because the PopupWindow itself fills the screen; the last
        // constructor argument makes the popup focusable.
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.sign_layout, null);
        signPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView tvUseModel = popupView.findViewById(R.id.tv_use_model);
        TextView tvUseLocalFile = popupView.findViewById(R.id.tv_use_local_file);
        TextView tvUsePic = popupView.findViewById(R.id.tv_use_pic_upload);
        TextView tvTakePic = popupView.findViewById(R.id.tv_take_pic_upload);
        ImageView ivCancle = popupView.findViewById(R.id.iv_close_popup);

        // Every menu view, including the close icon, uses this fragment as its listener, so
        // onClick handles all of them by view id.
        tvUseModel.setOnClickListener(this);
        tvUseLocalFile.setOnClickListener(this);
        tvUsePic.setOnClickListener(this);
        tvTakePic.setOnClickListener(this);
        ivCancle.setOnClickListener(this);
        signPopup.setOutsideTouchable(false);
        signPopup.setBackgroundDrawable(new BitmapDrawable());
        // Centered over the activity's decor view; since the popup is full screen, it covers the
        // whole window.
        signPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 申请权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 2) {
            // Only the single camera result is checked; if it is denied, nothing happens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //跳转到二维码扫描界面
                Intent intent = new Intent(getActivity(), QRScannerActivity.class);
                startActivity(intent);
                Log.i("lsm", "permission granted");
            }
        } else if (requestCode == 3) {
            // Indices 0 to 2 follow the order of requiredPermissions: write storage, read storage,
            // camera. If any is denied, a dialog offers this app's system settings page.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                showSignPopup();
            } else {
                new ConfirmDialog(getActivity(), new ConfirmCallback() {
                    @Override
                    public void callback(int result) {
                        if (result == 1) {
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            startActivity(intent);
                        }
                    }
                }).setContent(getResources().getString(R.string.no_permission)).show();
            }
        }
    }

    /**
     * 显示列表数据
     */
    @Override
    public void showDocListDate(ContractListEntity contractListEntity, boolean isLoadMore) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 4;
            // arg1 carries the flag as 1 or 0, because Message has no boolean field.
            msg.arg1 = isLoadMore ? 1 : 0;
            msg.obj = contractListEntity;
            handler.sendMessage(msg);
        }
    }

    /**
     * 上拉加载更多错误
     */
    @Override
    public void loadMoreError() {
        if (handler != null) {
            // Message -1 takes back the page increment and shows the retry footer.
            handler.sendEmptyMessage(-1);
        }
    }

    /**
     * 上拉加载更多结束
     */
    @Override
    public void loadMoreOver() {
        if (handler != null) {
            // Message 0 shows the end-of-list footer.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 待我签/已完成
     * 通知切换到对应的列表
     */
    @OnClick({R.id.ll_wait_me_sign, R.id.ll_complete})
    public void onViewClicked(View view) {
        // Tab switching is ignored while an upload is in progress.
        if (pbLoadingPic.getVisibility() == View.VISIBLE) {
            return;
        }
        // For any other id, currentTab keeps its previous value, which is then passed on.
        switch (view.getId()) {
            case R.id.ll_wait_me_sign:
                currentTab = "1";
                break;
            case R.id.ll_complete:
                currentTab = "3";
                break;
            default:
                break;
        }
        if (tabListener != null) {
            tabListener.switchOnclick(currentTab);
        }
    }

    @Override
    public void onRefresh() {
        // If the load-more footer is showing child 2, it is switched back to its loading state
        // before page 1 is requested.
        if (loadMoreView.getDisplayChild() == 2) {
            loadMoreView.showLoading();
        }
        // Resetting to 1 keeps later load-more requests counting from the refreshed first page.
        pageIndex = 1;
        // isLoadMore false makes message 4 replace the list and re-check whether load more stays
        // on.
        presenter.getDocListDataRequest(pageIndex + "", pageSize + "", "", "", "30d", false);
    }

    @Override
    public void cancelContract() {

    }

    @Override
    public void showContractDetail(ContractBean contractBean) {

    }

    /**
     * Passes everything to the presenter unchanged; this fragment always sends an empty title and
     * status and the "30d" range.
     */
    public void getDocList(String pageIndex, String pageLength, String docTitle, String docCodeStatus, String timestamp, boolean isLoadMore) {
        presenter.getDocListDataRequest(pageIndex, pageLength, docTitle, docCodeStatus, timestamp, isLoadMore);
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Dropping queued messages and nulling the field stops presenter or network callbacks
            // that arrive after destroy from touching released views.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * Implemented by the host activity to receive tab-switch requests and the upload's loading
     * state.
     */
    public interface TabSwitchListener {
        void switchOnclick(String flag);

        //是否处于加载状态
        void isLoading(boolean isLoading);
    }

    /**
     * Static, and holding the fragment through a WeakReference, so queued messages do not keep a
     * destroyed fragment in memory.
     */
    public static class FragmentHandler extends Handler {

        final private WeakReference<FirstTabFragment> fragmentRef;

        public FragmentHandler(FirstTabFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FirstTabFragment firstTabFragment = fragmentRef.get();
            // The fragment may have been collected already; the message is then ignored.
            if (firstTabFragment == null) return;
            switch (msg.what) {
                case 1:
                    firstTabFragment.contractAdapter.setNewData(null);
                    break;
                case -1:
                    // Undoes the increment made before the request (load more or Retry), so Retry
                    // requests the page that failed.
                    firstTabFragment.pageIndex--;
                    firstTabFragment.loadMoreView.showRetry();
                    break;
                case 0:
                    firstTabFragment.loadMoreView.showEnd();
                    break;
                case 2:
                    firstTabFragment.swipeRefresh.setRefreshing(true);
                    break;
                case 3:
                    firstTabFragment.swipeRefresh.setRefreshing(false);
                    break;
                case 4:
                    boolean isLoadMore = msg.arg1 == 1;
                    ContractListEntity docListBean = (ContractListEntity) msg.obj;
                    // contractListBeans is the page just received, appended or replacing the list
                    // depending on arg1.
                    List<ContractListBean> datas = docListBean.contractListBeans;
                    //设置待我签
                    if (docListBean.needSelfSignCount > 0) {
                        firstTabFragment.tvWaitMeNumber.setVisibility(View.VISIBLE);
                        firstTabFragment.tvWaitMeNumber.setText(AppUtils.getWaitMeSignNumber(docListBean.needSelfSignCount));
                    } else {
                        firstTabFragment.tvWaitMeNumber.setVisibility(View.GONE);
                    }
                    if (!isLoadMore) {
                        // A full page enables load more; a short page means there is nothing
                        // further. With 10 items it stays on; with 7 it is turned off.
                        firstTabFragment.contractAdapter.setLoadMoreEnable(datas.size() >= firstTabFragment.pageSize);
                        firstTabFragment.contractAdapter.setNewData(datas);
                    } else {
                        // Appending leaves load-more enabled; the end of the list is shown only
                        // when the presenter calls loadMoreOver.
                        firstTabFragment.contractAdapter.addData(datas);
                    }
                    break;
                case -2:
                    // Clears everything uploadFiles and refresh set, so one error leaves no
                    // spinner or loading flag on.
                    firstTabFragment.pbLoadingPic.setVisibility(View.GONE);
                    firstTabFragment.contractAdapter.setIsLoading(false);
                    firstTabFragment.tabListener.isLoading(false);
                    int code = msg.arg1;
                    String errMsg = (String) msg.obj;
                    firstTabFragment.swipeRefresh.setRefreshing(false);
                    switch (code) {
                        // 50003 means the session is gone: the login screen opens, stored login
                        // info is cleared, and the host activity finishes.
                        case 50003:
                            //未登录异常
                            firstTabFragment.startActivity(LoginActivity.class);
                            ToastUtil.showShort(firstTabFragment.getActivity().getResources().getString(R.string.logon_failure));
                            AppUtils.exitClearInfo();
                            firstTabFragment.getActivity().finish();
                            break;
                        default:
                            ToastUtil.showShort(errMsg);
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

}

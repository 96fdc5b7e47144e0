/*
 * Lets the user pick files from two lists, one from a quick common-file scan and one from a full
 * scan of the SD card. It either returns the picks to the caller or uploads them through the
 * presenter to start a contract. Scans run on background threads and report to MessageHandler,
 * which also receives the presenter's view callbacks, so UI changes are made where that handler
 * runs. Display lists and a parallel list of full paths are filled in a fixed order, common
 * results first and then full-scan results, and the checkbox handler relies on that order to map
 * rows back to paths. A "FilePath" extra skips the choice and uploads that one file at once when
 * certification is set.
 */
package com.cysatec.kinggrid.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.UI.adapter.FileExpandableAdapter;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.contract.ContractCreateContract;
import com.cysatec.kinggrid.entity.ContractCreateEntity;
import com.cysatec.kinggrid.model.ContractCreateModel;
import com.cysatec.kinggrid.presenter.ContractCreatePresenter;
import com.cysatec.kinggrid.updataAppUtils.dialog.ConfirmDialog;
import com.cysatec.kinggrid.updataAppUtils.callback.ConfirmCallback;
import com.cysatec.kinggrid.utils.AppUtils;
import com.cysatec.kinggrid.utils.FileScanner;
import com.cysatec.kinggrid.utils.FileTypeUtils;
import com.cysatec.kinggrid.utils.SdCardUtils;
import com.cysatec.kinggrid.utils.SpUtils;
import com.cysatec.kinggrid.utils.StringUtils;
import com.cysatec.kinggrid.utils.ToastUtil;
import com.cysatec.kinggrid.widget.LoadingDialog;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileSelectActivity extends BaseMVPActivity<ContractCreatePresenter, ContractCreateModel> implements ContractCreateContract.IContractView {

    /**
     * Filled by the FileSelectActivity_ViewBinding constructor and set back to null by its unbind.
     */
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.pb_loading_contract)
    ProgressBar pbLoadingContract;
    @BindView(R.id.btn_select_file)
    Button btnSelectFile;
    @BindView(R.id.expand_listview)
    ExpandableListView expandListView;

    /**
     * The adapter's child lists are the commonFiles and allFiles objects themselves, not copies.
     * Appending to those lists and then calling notifyDataSetChanged is how new rows are shown.
     */
    private FileExpandableAdapter expandAdapter;
    /**
     * Shown when the user expands the full list while the full scan is still running, and
     * dismissed when that scan's result message arrives.
     */
    private LoadingDialog loadingDialog;

    /**
     * Created together with the activity object. Scan threads and presenter callbacks post to it
     * instead of touching views themselves.
     */
    private MessageHandler messageHandler = new MessageHandler(this);
    /**
     * Full paths of the checked files, in the order they were checked. They are handed to the
     * presenter or returned to the caller.
     */
    private List<String> selectedFiles = new ArrayList<>();
    /**
     * Full paths matching commonFiles followed by allFiles. An index below commonFiles.size() is a
     * common file; a higher index is a full-scan file.
     */
    private List<String> allFilePaths = new ArrayList<>();
    /**
     * Set from the "FilePath" extra; a non-empty value triggers an immediate upload.
     */
    private String filePath = "";

    /**
     * Entries here and in allFiles are "name,size" display strings, not paths. The checkbox
     * handler maps them back by position: allFilePaths holds the common files first, then all
     * files, in the order of these lists.
     */
    List<String> commonFiles = new ArrayList<>();
    List<String> allFiles = new ArrayList<>();
    /**
     * groups holds two labels, index 0 for common files and index 1 for all files. children maps
     * each label to its display list.
     */
    ArrayList<String> groups;
    HashMap<String, List<String>> children;
    /**
     * True when the caller wants files returned rather than uploaded. In that mode addedFileNum
     * counts files the caller already holds toward the five-file cap.
     */
    private boolean addFileMode = false;
    private int addedFileNum = 0;
    /**
     * True from the start of the full scan until its result arrives. While it is true, expanding
     * group 1 shows the loading dialog.
     */
    private boolean scanningAll = false;

    /**
     * Static, holding only a weak reference, so queued messages do not keep a finished activity
     * alive. Each message first checks that the activity still exists.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<FileSelectActivity> activityRef;

        public MessageHandler(FileSelectActivity reference) {
            activityRef = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FileSelectActivity activity = activityRef.get();
            if (activity == null)
                return;
            switch (msg.what) {
                // Errors come from showErrorTip. arg1 50003 opens LoginActivity, shows the
                // logon_failure text, clears stored info via AppUtils.exitClearInfo and closes
                // this screen. Any other code just shows the message text.
                case -1:
                    if (msg.arg1 == 50003) {
                        activity.startActivity(LoginActivity.class);
                        ToastUtil.showShort(activity.getResources().getString(R.string.logon_failure));
                        AppUtils.exitClearInfo();
                        activity.finish();
                    } else {
                        ToastUtil.showShort((String) msg.obj);
                    }
                    break;
                // Messages 0 and 1 come from stopLoading and showLoading. The progress bar's
                // visibility also acts as the in-progress flag that blocks checkbox changes and a
                // second upload.
                case 0:
                    activity.pbLoadingContract.setVisibility(View.GONE);
                    break;
                case 1:
                    activity.pbLoadingContract.setVisibility(View.VISIBLE);
                    break;
                // Upload result from showContractEntity. The entity is passed to
                // CreateContractActivity along with a "from" marker, and this screen closes.
                case 2:
                    ContractCreateEntity entity = (ContractCreateEntity) msg.obj;
                    Intent intent = new Intent(activity, CreateContractActivity.class);
                    intent.putExtra("CreateContract", entity);
                    intent.putExtra("from", "fileActivity");
                    activity.startActivity(intent);
                    activity.finish();
                    break;
                // Full-scan result. An empty list shows the not-found toast only if the user is
                // already waiting on the dialog; either way, scanning ends and the dialog closes.
                case 3:
                    List<String> allList = (List<String>) msg.obj;
                    if (allList.size() <= 0) {
                        if (activity.loadingDialog.isShowing()) {
                            ToastUtil.showLong(activity.getResources().getString(R.string.unfind_files));
                        }
                    } else {
                        // Example: "/sdcard/a/b.pdf" adds that path to allFilePaths and
                        // "b.pdf,<formatted size>" to allFiles. Both lists grow together, after
                        // the common entries.
                        for (int i = 0; i < allList.size(); i++) {
                            String path = allList.get(i);
                            Log.i("lsm", path);
                            String fileSize = FileTypeUtils.formatFileSize(FileTypeUtils.getFileSize(path));
                            activity.allFilePaths.add(path);
                            String file = path.substring(path.lastIndexOf("/") + 1) + "," + fileSize;
                            activity.allFiles.add(file);
                        }
                        activity.expandAdapter.notifyDataSetChanged();
                    }
                    activity.scanningAll = false;
                    if (activity.loadingDialog.isShowing()) activity.loadingDialog.dismiss();
                    break;
                // Common-scan result. These paths are added before the full scan starts, so they
                // fill the front of allFilePaths; the full scan is started afterwards.
                case 4:
                    List<String> generalList = (List<String>) msg.obj;

                    for (int i = 0; i < generalList.size(); i++) {
                        String path = generalList.get(i);
                        Log.i("lsm", path);
                        String fileSize = FileTypeUtils.formatFileSize(FileTypeUtils.getFileSize(path));
                        activity.allFilePaths.add(path);
                        String file = path.substring(path.lastIndexOf("/") + 1) + "," + fileSize;
                        activity.commonFiles.add(file);
                    }
                    activity.expandAdapter.notifyDataSetChanged();
                    activity.scanningAll = true;
                    activity.scanAllFiles();
                    break;
                // Starts the full scan without adding any common entries, so allFilePaths then
                // begins with full-scan paths.
                case 5:
                    activity.scanningAll = true;
                    activity.scanAllFiles();
                    break;
            }

        }
    }


    @Override
    public void initPresenter() {
        // Gives the presenter this activity as its view for callbacks, and the model it works
        // with.
        mPresenter.setVM(this, mModel);
    }

    @Override
    public void initView() {
        tvTitle.setText(getResources().getString(R.string.file_select));

        // Results come back as handler messages rather than direct calls from the scan thread.
        scanCommonFiles();

        // The dialog cannot be closed by touching outside it, so once the user opens the full list
        // they wait for the full scan.
        loadingDialog = new LoadingDialog(this, getResources().getString(R.string.files_select));
        loadingDialog.setCanceledOnTouchOutside(false);
        Intent intent = getIntent();
        filePath = intent.getStringExtra("FilePath");
        // With a preselected file the list is bypassed and the upload starts at once. Without
        // certification, the user is offered CertificationActivity instead and nothing is
        // uploaded.
        if (!StringUtils.isEmpty(filePath)) {
            if (SpUtils.getValue("certification", false)) {
                selectedFiles.add(filePath);
                mPresenter.uploadContractFileRequest(selectedFiles);
            } else {
                new ConfirmDialog(this, new ConfirmCallback() {
                    @Override
                    public void callback(int flag) {
                        // Only flag 1 opens CertificationActivity; any other value does nothing
                        // here.
                        if (flag == 1) {
                            Intent intent = new Intent(FileSelectActivity.this, CertificationActivity.class);
                            FileSelectActivity.this.startActivity(intent);
                        }
                    }
                }).setContent(getResources().getString(R.string.certification_first)).show();
            }
        }

        addFileMode = intent.getBooleanExtra("addFile", false);
        // When the extras are absent, the defaults are upload mode and zero files already added.
        addedFileNum = intent.getIntExtra("addedFileNum", 0);

        initFileGroups();
        expandAdapter = new FileExpandableAdapter(this, groups, children);
        expandAdapter.setOnCheckBoxListener(new FileExpandableAdapter.OnCheckBoxClickListener() {
            @Override
            public void onCheckBoxClick(boolean isChecked, int groupPosition, int childPosition) {
                // Checks made while the progress bar is visible are not recorded in selectedFiles.
                if (pbLoadingContract.getVisibility() == View.VISIBLE) return;
                // Group 1's entries follow the common files in allFilePaths.
                String path = allFilePaths.get(groupPosition == 0 ? childPosition : commonFiles.size() + childPosition);
                // Example: with 3 common files, child 2 of group 1 reads allFilePaths index 3 + 2
                // = 5, while child 2 of group 0 reads index 2.
                if (isChecked) {
                    selectedFiles.add(path);
                } else {
                    selectedFiles.remove(path);
                }
            }

        });

        expandAdapter.setOnGroupClick(new FileExpandableAdapter.OnGroupClickListener() {
            @Override
            public void onGroupClick(int groupPosition, boolean isExpand) {
                Log.i("lsm", "groupPosition: " + groupPosition + "isExpanded: " + isExpand);
                // The dialog appears only when group 1 is being expanded while its scan is still
                // running; case 3 of the handler dismisses it.
                if (groupPosition == 1 && isExpand&&scanningAll) {
                    loadingDialog.show();
                }
            }
        });
        expandListView.setAdapter(expandAdapter);
    }

    /**
     * Runs FileScanner's common-file scan from the SD card root on a background thread. The
     * scanner is given messageHandler because that handler is the only way its results reach the
     * activity.
     */
    private void scanCommonFiles() {
        final String sdCardPath = SdCardUtils.getSDCardPath();
        Log.d("tbz", "scan general files path = " + sdCardPath);
        // Each call creates a new single-thread executor for one scan; shutdown lets its thread
        // end once the scan is done.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                new FileScanner.Builder(messageHandler)
                        .setFilePath(sdCardPath)
                        .create().scanGeneralCountFile();
            }
        });
        executor.shutdown();
    }

    /**
     * Does the same as scanCommonFiles but calls scanCountFile. It is started only from handler
     * cases 4 and 5, so it begins after the common pass has reported.
     */
    private void scanAllFiles() {
        final String sdCardPath = SdCardUtils.getSDCardPath();
        Log.d("tbz", "scan all files path = " + sdCardPath);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                new FileScanner.Builder(messageHandler)
                        .setFilePath(sdCardPath)
                        .create().scanCountFile();
            }
        });
        executor.shutdown();
    }

    /**
     * The labels serve as map keys, so the two must differ. The mapped lists are the same objects
     * the handler appends to.
     */
    private void initFileGroups() {
        groups = new ArrayList<>();
        children = new HashMap<>();

        groups.add("常用文件目录");
        groups.add("全部文件目录");

        children.put(groups.get(0), commonFiles);
        children.put(groups.get(1), allFiles);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_select;
    }

    @OnClick({R.id.iv_back, R.id.btn_select_file, R.id.iv_file_help})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_select_file:
                // Add mode returns the picks to the caller instead of uploading them. Example:
                // with addedFileNum 3, picking 3 more gives 6 > 5 and is refused, while picking 2
                // is allowed.
                if (addFileMode) {
                    if (selectedFiles.size() + addedFileNum > 5) {
                        ToastUtil.showShort(getResources().getString(R.string.file_num));
                        return;
                    }
                    if (selectedFiles.size() <= 0) {
                        ToastUtil.showShort(getResources().getString(R.string.no_select_file));
                        return;
                    }

                    for (int i=0; i<selectedFiles.size(); i++) {
                        long size = FileTypeUtils.getFileSize(selectedFiles.get(i));
                        // 5242880 bytes is 5 × 1024 × 1024. A single oversized file rejects the
                        // whole selection.
                        if (size > 5242880L) {
                            ToastUtil.showShort(getResources().getString(R.string.file_size_to_large));
                            return;
                        }
                    }

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // selectedFiles is an ArrayList, which is Serializable, so the cast holds. The
                    // caller gets the list under "addFiles" inside the "bundle" extra, with result
                    // code 1006.
                    bundle.putSerializable("addFiles", (Serializable) selectedFiles);
                    intent.putExtra("bundle", bundle);
                    setResult(1006, intent);
                    finish();
                } else {
                    // In upload mode the five-file cap counts only this selection.
                    if (selectedFiles.size() > 5) {
                        ToastUtil.showShort(getResources().getString(R.string.file_num));
                        return;
                    }
                    if (selectedFiles.size() <= 0) {
                        ToastUtil.showShort(getResources().getString(R.string.no_select_file));
                        return;
                    }

                    // A visible progress bar means an upload is already running, so a repeat tap
                    // is ignored.
                    if (pbLoadingContract.getVisibility() == View.VISIBLE) return;

                    for (int i=0; i<selectedFiles.size(); i++) {
                        long size = FileTypeUtils.getFileSize(selectedFiles.get(i));
                        if (size > 5242880L) {
                            ToastUtil.showShort(getResources().getString(R.string.file_size_to_large));
                            return;
                        }
                    }

                    // This is the same certification gate used for a preselected file.
                    if (SpUtils.getValue("certification", false)) {
                        mPresenter.uploadContractFileRequest(selectedFiles);
                    } else {
                        new ConfirmDialog(this, new ConfirmCallback() {
                            @Override
                            public void callback(int flag) {
                                if (flag == 1) {
                                    Intent intent = new Intent(FileSelectActivity.this, CertificationActivity.class);
                                    FileSelectActivity.this.startActivity(intent);
                                }
                            }
                        }).setContent(getResources().getString(R.string.certification_first)).show();
                    }
                }
                break;
        }
    }


    /**
     * Presenter callbacks only post messages. The null check skips posting once onDestroy has
     * cleared the handler.
     */
    @Override
    public void showLoading(String msg) {
        if (messageHandler != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = msg;
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void stopLoading() {
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(0);
        }
    }

    /**
     * errorcode travels in arg1, where the handler checks it for 50003.
     */
    @Override
    public void showErrorTip(int errorcode, String msg) {
        if (messageHandler != null) {
            Message message = Message.obtain();
            message.what = -1;
            message.arg1 = errorcode;
            message.obj = msg;
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showContractEntity(ContractCreateEntity entity) {
        if (messageHandler != null) {
            Message message = Message.obtain();
            message.what = 2;
            message.obj = entity;
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void showContractSignData(String signData, int signStep) {

    }

    @Override
    protected void onDestroy() {
        // 避免内存泄漏：
        // 在 onDestroy 生命周期中移除 Handler 队列中所有的消息和回调，然后再置为空即可。
        if (messageHandler != null) {
            // After this, presenter callbacks see a null handler and skip posting.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        super.onDestroy();
    }
}

/*
 * Shows the user's signature images in a list and lets them add one, delete one or pick a default.
 * New images come from a gallery pick (request 10) or from RevisionActivity (request 14), after a
 * storage permission check (requests 12 and 13), and the resulting file is passed to the
 * presenter. Each presenter callback posts a Message to MessageHandler instead of touching views
 * directly. The handler then updates the shared signatures list, the adapter, the empty text and
 * SignatureCacheManager on the looper of the thread that created the activity. While the loading
 * bar is visible, row taps are ignored.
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
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.UI.adapter.BaseRecyclerAdapter;
import com.cysatec.kinggrid.UI.adapter.RecyclerViewHolder;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.contract.SignatureContract;
import com.cysatec.kinggrid.user.SignatureCacheManager;
import com.cysatec.kinggrid.entity.SignatureBean;
import com.cysatec.kinggrid.entity.SignatureEntity;
import com.cysatec.kinggrid.model.SignatureModel;
import com.cysatec.kinggrid.presenter.SignaturePresenter;
import com.cysatec.kinggrid.sign.RevisionActivity;
import com.cysatec.kinggrid.updataAppUtils.callback.ConfirmCallback;
import com.cysatec.kinggrid.updataAppUtils.dialog.ConfirmDialog;
import com.cysatec.kinggrid.utils.BitmapUtils;
import com.cysatec.kinggrid.utils.ImageUtils;
import com.cysatec.kinggrid.utils.FileIoUtils;
import com.cysatec.kinggrid.utils.AppUtils;
import com.cysatec.kinggrid.utils.PermissionUtils;
import com.cysatec.kinggrid.utils.StringUtils;
import com.cysatec.kinggrid.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The type parameters tie the base activity to SignaturePresenter and SignatureModel, which
 * initPresenter connects to this view.
 */
public class MySignatureActivity extends BaseMVPActivity<SignaturePresenter, SignatureModel> implements View.OnClickListener, SignatureContract.ISignatureView {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.tv_empty_signature)
    TextView tvEmptySignature;
    @BindView(R.id.rv_signature)
    RecyclerView rvSignature;
    @BindView(R.id.pb_loading_signature)
    ProgressBar pbLoadingSignature;


    /**
     * Both storage permissions are requested together, and onRequestPermissionsResult reads their
     * grant results in this order.
     */
    private String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Each showPopupMenu call creates it anew, and the upload and draw branches of onClick dismiss
     * it, so those branches rely on the menu having been shown.
     */
    private PopupWindow popupWindow;
    /**
     * The adapter is built on this exact list object, which is never replaced, so the handler
     * edits it in place and then notifies the adapter.
     */
    private List<SignatureBean> signatures = new ArrayList<>();
    private BaseRecyclerAdapter<SignatureBean> signatureAdapter;
    /**
     * Holds a bean for the image most recently passed to addSignature.
     */
    private SignatureBean currentSignature;

    /**
     * Holds the activity only weakly, so queued messages cannot keep a destroyed activity alive.
     * onDestroy nulls this field, and every view callback checks it before posting.
     */
    private MessageHandler handler = new MessageHandler(this);

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_signature;
    }

    @Override
    public void initPresenter() {
        // Connects the presenter to this view and the model so that request results come back
        // through the ISignatureView methods below.
        mPresenter.setVM(this, mModel);
    }

    @Override
    public void initView() {
        tvTitle.setText(getResources().getString(R.string.signature_title));
        ivAdd.setVisibility(View.VISIBLE);

        rvSignature.setHasFixedSize(true);
        rvSignature.setItemAnimator(new DefaultItemAnimator());
        rvSignature.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // The result arrives later as showSignatureList, which becomes message 1; that message
        // refills signatures and notifies the adapter built below.
        mPresenter.getAllSignature();

        Log.i("lsm", "sign path:" + signatures.hashCode());

        // Binds each row: the signature image, the default radio button, and the default and
        // delete taps.
        signatureAdapter = new BaseRecyclerAdapter<SignatureBean>(this, R.layout.my_signature_item, signatures) {
            @Override
            public void convert(final RecyclerViewHolder holder, final SignatureBean signature, final int position) {
                // A row that has signature data decodes it directly. Otherwise the file path goes
                // through FileIoUtils.encode and the result is decoded with Base64StringToBitmap.
                holder.setImageBitmap(R.id.iv_signature, signature.getSignatureData() != null ? FileIoUtils.Base64StringToBitmap(signature.getSignatureData()) : FileIoUtils.Base64StringToBitmap(FileIoUtils.encode(signature.getBitmapFilePath())));
                RadioButton view = holder.getView(R.id.iv_default_signature);
                final String isDefault = signature.getIsDefault();
                // Only the exact string "Y" checks the button; null, empty or any other value
                // unchecks it, which also clears state left from a recycled row view.
                if (!StringUtils.isEmpty(isDefault) && "Y".equals(isDefault)) {
                    view.setChecked(true);
                } else {
                    view.setChecked(false);
                }

                holder.setOnClickListener(R.id.iv_default_signature, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A visible progress bar means a request is running, so the tap is ignored
                        // until stopLoading hides the bar.
                        if (pbLoadingSignature.getVisibility() != View.VISIBLE) {
                            // The request is sent and the list is changed at once, without
                            // waiting; message 3 later writes the outcome to the cache.
                            mPresenter.setDefaultSignature(signature.getSignatureId());
                            if (!"Y".equals(isDefault)) {
                                ((RadioButton) view).setChecked(true);
                                signatures.get(position).setIsDefault("Y");
                            }

                            // Every other row is set to "N", so at most this row stays "Y". For
                            // example, tapping position 2 of 4 leaves rows 0, 1 and 3 at "N".
                            for (int i = 0; i < signatures.size(); i++) {
                                if (i == position) {
                                    continue;
                                }
                                signatures.get(i).setIsDefault("N");
                            }
                            // Redraws all rows so the radio buttons of the rows just cleared
                            // become unchecked.
                            signatureAdapter.notifyDataSetChanged();
                        }
                    }
                });

                holder.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same busy check as the default tap.
                        if (pbLoadingSignature.getVisibility() != View.VISIBLE) {

                            new ConfirmDialog(MySignatureActivity.this, new ConfirmCallback() {
                                @Override
                                public void callback(int result) {
                                    // Callback result 1 is the only value that sends the delete;
                                    // the row disappears later, when deleteSignatureResult posts
                                    // message 2.
                                    if (result == 1) {
                                        mPresenter.deleteSignature(signature.getSignatureId());
                                    }
                                }
                            }).setContent(getResources().getString(R.string.confirm_delete_signature)).setSureMessage(getResources().getString(R.string.confirm)).show();
                        }
                    }
                });
            }
        };
        rvSignature.setAdapter(signatureAdapter);
        // Chooses between the list and the empty text from the list's current contents; handler
        // messages 1, 2 and 4 repeat this choice after each change.
        if (signatures == null || signatures.size() <= 0) {
            rvSignature.setVisibility(View.GONE);
            tvEmptySignature.setVisibility(View.VISIBLE);
        } else {
            rvSignature.setVisibility(View.VISIBLE);
            tvEmptySignature.setVisibility(View.GONE);
        }
    }

    /**
     * Serves both the toolbar icons bound here and the two popup rows, which showPopupMenu
     * registers with this listener.
     */
    @OnClick({R.id.iv_back, R.id.iv_add})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add:
                showPopupMenu();
                break;
            case R.id.ll_upload_signature:
                // With both permissions already held, the gallery opens at once; the popup is
                // dismissed in either case.
                if (PermissionUtils.isPermissionGranted(permissions)) {
                    pickImageFromGallery();
                } else {
                    // "Upload" asks with request code 12 and "draw" with 13;
                    // onRequestPermissionsResult opens the matching screen.
                    ActivityCompat.requestPermissions(this, permissions, 12);
                }
                popupWindow.dismiss();
                break;
            case R.id.ll_hand_upload:
                if (PermissionUtils.isPermissionGranted(permissions)) {
                    startRevisionActivity();
                } else {
                    ActivityCompat.requestPermissions(this, permissions, 13);
                }
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    private void startRevisionActivity() {
        // Request code 14 routes RevisionActivity's result to onActivityResult, which accepts it
        // only with result code 15 and a "RevisionImage" path extra.
        Intent intent = new Intent(MySignatureActivity.this, RevisionActivity.class);
        startActivityForResult(intent, 14);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code is left to the superclass call above.
        if (requestCode == 12 || requestCode == 13) {
            // Indexes 0 and 1 follow the order of the permissions array (read, then write); both
            // must be granted. An interrupted request has no results.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 12) {
                    pickImageFromGallery();
                } else {
                    startRevisionActivity();
                }
            } else {
                // On denial, the dialog offers to open this app's system settings page, where the
                // storage permissions can be granted by hand.
                new ConfirmDialog(this, new ConfirmCallback() {
                    @Override
                    public void callback(int result) {
                        if (result == 1) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The "package:" URI selects this app's own entry on the settings
                            // screen.
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        }
                    }
                }).setContent(getResources().getString(R.string.no_read_sd_card_permission)).show();
            }
        }
    }


    private void pickImageFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning on RESULT_CANCELED keeps data, which may be null, from being read.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Request 10 is a picked gallery image and 14 a drawn signature; other codes do nothing
        // here.
        switch (requestCode) {
            case 10:
                String imagePath = null;
                // ImageUtils turns the returned data into a file path, with separate handling from
                // KitKat onward.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    //4.4及以上系统使用这个方法处理图片
                    imagePath = ImageUtils.handleImageOnKitKat(data, this);
                } else {
                    //4.4以下系统使用这个方法处理图片
                    imagePath = ImageUtils.handleImageBeforeKitKat(data, this);
                }
                Bitmap bitmap = BitmapUtils.getBitmapFromPath(imagePath);
                // A null bitmap shows a failure toast and adds nothing.
                if (bitmap != null) {

                    float bitmapHeigh = BitmapUtils.getBitmapHeigh(imagePath);
                    float bitmapWidth = BitmapUtils.getBitmapWidth(imagePath);
                    // If either dimension read from the file exceeds 5, the bitmap goes through
                    // BitmapUtils.fitBitmap first. For example, height 3 and width 8 gets fitted,
                    // while 4 by 4 is used as it is.
                    if (bitmapHeigh > 5.0f || bitmapWidth > 5.0f) {
                        handleSignatureBitmap(BitmapUtils.fitBitmap(bitmap));
                    } else {
                        handleSignatureBitmap(bitmap);
                    }
                } else {
                    ToastUtil.showShort("获取图片失败");
                }
                break;
            case 14:
                // RevisionActivity reports a saved drawing with result code 15; any other result
                // that is not a cancel is ignored.
                if (resultCode == 15) {
                    String path = data.getStringExtra("RevisionImage");
                    handleBitmap(path);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds a drawn signature whose file already exists at path, taking its size from the
     * getHandleBitmap helpers rather than the ones used for gallery images.
     */
    public void handleBitmap(String path) {
        currentSignature = new SignatureBean();
        currentSignature.setBitmapFilePath(path);
        currentSignature.setIsDefault("N");

        // The name is the text from the last "/" up to just before the last ".". For example,
        // "/a/b/sig1.png" gives "/sig1", with the leading slash kept. The path must contain a "/"
        // and, after it, a ".".
        mPresenter.addSignature(path, path.substring(path.lastIndexOf("/"), path.lastIndexOf(".")), BitmapUtils.getHandleBitmapHeigh(path), BitmapUtils.getHandleBitmapWidth(path));
    }

    /**
     * Saves a gallery bitmap to a new file path from FileIoUtils.getPdfWriteImagePath, then adds
     * it the same way handleBitmap does.
     */
    public void handleSignatureBitmap(Bitmap bitmap) {

        String imagePath = FileIoUtils.getPdfWriteImagePath();
        // The bitmap is written as PNG. currentSignature is replaced and the signature added only
        // if the save succeeds.
        if (FileIoUtils.saveImage(bitmap, imagePath, Bitmap.CompressFormat.PNG, null)) {
            currentSignature = new SignatureBean();
            currentSignature.setBitmapFilePath(imagePath);
            currentSignature.setIsDefault("N");

            // Uses the same name rule as handleBitmap, so "/x/y/img.png" gives "/img"; height and
            // width are read from the saved file.
            mPresenter.addSignature(imagePath, imagePath.substring(imagePath.lastIndexOf("/"), imagePath.lastIndexOf(".")), BitmapUtils.getBitmapHeigh(imagePath), BitmapUtils.getBitmapWidth(imagePath));
        }
    }


    private void showPopupMenu() {
        // Builds a fresh popup on each call, holding the upload row and the draw row.
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_signature_popup, null);
        // The final true makes the popup focusable, so it receives touches and the back key before
        // the activity does.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout llUpload = contentView.findViewById(R.id.ll_upload_signature);
        LinearLayout llHandUploadSignature = contentView.findViewById(R.id.ll_hand_upload);

        llUpload.setOnClickListener(this);
        llHandUploadSignature.setOnClickListener(this);
        popupWindow.setOutsideTouchable(true);
        // An empty background drawable together with setOutsideTouchable lets a touch outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural width before
        // it is shown.
        popupWindow.getContentView().measure(0, 0);
        int popupWidth = popupWindow.getContentView().getMeasuredWidth();
        // The x offset 100 - popupWidth moves the popup left of the icon's left edge. For example,
        // a 300 px wide menu sits 200 px left of ivAdd and 10 px below it.
        popupWindow.showAsDropDown(ivAdd, 100 - popupWidth, 10);
    }


    @Override
    public void showLoading(String title) {
        if (handler != null) {
            // Message -2 shows the loading bar, which also blocks row taps.
            handler.sendEmptyMessage(-2);
        }
    }

    @Override
    public void stopLoading() {
        if (handler != null) {
            // Message 0 hides the bar, which lets row taps through again.
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void showErrorTip(int code, String msg) {
        if (handler != null) {
            // Message -1 carries the error code in arg1 and the error text in obj.
            Message message = Message.obtain();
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
    public void showSignatureList(SignatureEntity signatures) {
        if (handler != null) {
            Message message = Message.obtain();
            // Message 1 carries the whole entity, from which the handler replaces both the list
            // and the cache.
            message.what = 1;
            message.obj = signatures;
            handler.sendMessage(message);
        }
    }

    @Override
    public void addSignatureResult(String signatureId) {
        if (handler != null) {
            Message message = Message.obtain();
            // Message 4 makes the handler reload the full list; the handler does not read the new
            // id.
            message.what = 4;
            message.obj = signatureId;
            handler.sendMessage(message);
        }
    }

    @Override
    public void deleteSignatureResult(String signatureId) {
        if (handler != null) {
            Message message = Message.obtain();
            // Message 2 makes the handler remove the matching rows, their image files and the
            // cache entry.
            message.what = 2;
            message.obj = signatureId;
            handler.sendMessage(message);
        }
    }

    @Override
    public void setDefaultSignatureResult(String signatureId) {
        if (handler != null) {
            Message message = Message.obtain();
            // Message 3 makes the handler record the new default in the cache.
            message.what = 3;
            message.obj = signatureId;
            handler.sendMessage(message);

        }

    }

    /**
     * Static, so it holds no implicit reference to the activity; the weak reference below is its
     * only link.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<MySignatureActivity> activityRef;

        public MessageHandler(MySignatureActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MySignatureActivity activity = activityRef.get();
            // Messages that arrive after the activity has been collected are dropped.
            if (activity != null) {
                switch (msg.what) {
                    case -2://正在加载
                        activity.pbLoadingSignature.setVisibility(View.VISIBLE);
                        break;
                    case 0://停止加载动画
                        activity.pbLoadingSignature.setVisibility(View.GONE);
                        break;
                    case -1://请求错误
                        int code = msg.arg1;
                        // Error code 50003 opens LoginActivity, shows the logon_failure text,
                        // calls AppUtils.exitClearInfo and closes this screen; any other code
                        // shows msg as a toast.
                        if (code == 50003) {
                            activity.startActivity(LoginActivity.class);
                            ToastUtil.showShort(activity.getResources().getString(R.string.logon_failure));
                            AppUtils.exitClearInfo();
                            activity.finish();
                        } else {
                            String tip = (String) msg.obj;
                            ToastUtil.showShort(tip);
                        }
                        break;

                    case 1: //返回所有签章成功
                        SignatureEntity signatureEntity = (SignatureEntity) msg.obj;
                        // The list is cleared and refilled in place because the adapter holds this
                        // same list object.
                        activity.signatures.clear();
                        activity.signatures.addAll(signatureEntity.signatureBeanList);
                        // The cache is emptied and then refilled, so afterwards it holds exactly
                        // the returned list.
                        SignatureCacheManager.getInstance().deleteAllSignature();
                        SignatureCacheManager.getInstance().insertSignatures(signatureEntity.signatureBeanList);
                        activity.signatureAdapter.notifyDataSetChanged();
                        activity.tvEmptySignature.setVisibility(activity.signatureAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                        activity.rvSignature.setVisibility(activity.signatureAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                        break;
                    case 2://删除签章结果
                        String deleteSignatureId = (String) msg.obj;

                        // Each row whose id matches has its image file deleted and is removed from
                        // the list.
                        for (int i = 0; i < activity.signatures.size(); i++) {
                            if (activity.signatures.get(i).getSignatureId().equals(deleteSignatureId)) {
                                FileIoUtils.deleteFile(activity.signatures.get(i).getBitmapFilePath());
                                activity.signatures.remove(i);
                            }
                        }
                        // The cache entry is removed by id whether or not a row matched.
                        SignatureCacheManager.getInstance().deleteSignatureById(deleteSignatureId);
                        activity.signatureAdapter.notifyDataSetChanged();
                        activity.tvEmptySignature.setVisibility(activity.signatureAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                        activity.rvSignature.setVisibility(activity.signatureAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                        break;
                    case 3:
                        String defaultSignatureId = (String) msg.obj;
                        SignatureBean signatureBean = null;
                        int position = -1;
                        // Finds the first row with the id, marks it "Y" and keeps its index. If no
                        // row matches, position stays -1 and signatureBean stays null.
                        for (int i = 0; i < activity.signatures.size(); i++) {
                            if (activity.signatures.get(i).getSignatureId().equals(defaultSignatureId)) {
                                signatureBean = activity.signatures.get(i);
                                signatureBean.setIsDefault("Y");
                                position = i;
                                break;
                            }
                        }

                        SignatureCacheManager.getInstance().updateSignature(signatureBean);
                        // Writes every other row as "N" to the cache; the tap already set them to
                        // "N" in the list. There is no notify here because the row was already
                        // redrawn at tap time.
                        for (int i = 0; i < activity.signatures.size(); i++) {
                            // Rows whose flag is null or empty are left as they are, in both the
                            // list and the cache.
                            String isDefaultSignatura = activity.signatures.get(i).getIsDefault();
                            if (StringUtils.isEmpty(isDefaultSignatura)) {
                                continue;
                            }

                            if (i != position) {
                                activity.signatures.get(i).setIsDefault("N");
                                SignatureCacheManager.getInstance().updateSignature(activity.signatures.get(i));
                            }
                        }
                        break;
                    case 4:
                        // Reloads the list from the presenter; when message 1 arrives, it sets the
                        // visibility again from the refreshed count.
                        activity.mPresenter.getAllSignature();
                        activity.tvEmptySignature.setVisibility(activity.signatureAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                        activity.rvSignature.setVisibility(activity.signatureAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops queued messages so none run after destruction, then nulls the field so later
            // view callbacks post nothing.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }
}

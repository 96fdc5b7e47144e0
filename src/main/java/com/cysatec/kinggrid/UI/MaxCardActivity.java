/*
 * Shows the signed-in user's card: name, phone and avatar come from SpUtils, and a QR code built
 * from a share URL of name and phone is written to an image file and displayed. The share button
 * sends that same file to an app picked from a chooser, so sharing depends on the file created
 * during view setup.
 */
package com.cysatec.kinggrid.UI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.utils.BitmapUtils;
import com.cysatec.kinggrid.utils.QrCodeUtils;
import com.cysatec.kinggrid.utils.SpUtils;
import com.cysatec.kinggrid.utils.StringUtils;
import com.cysatec.kinggrid.widget.CircleImageView;

import java.io.File;

/**
 * 描述：显示当前用户二维码图片
 */
public class MaxCardActivity extends BaseMVPActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_share)
    ImageView ivShare;
    @BindView(R.id.iv_user_head)
    CircleImageView ivUserHead;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_user_account)
    TextView tvUserAccount;
    @BindView(R.id.iv_max_card)
    ImageView ivMaxCard;

    /**
     * Stored avatar path; when it is empty, no avatar is loaded.
     */
    private String userHeadPath;
    private String userName = "";
    private String userPhone = "";
    private File qrCodeFile;

    @Override
    public int getLayoutId() {
        return R.layout.activity_max_card;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        tvTitle.setText(getResources().getString(R.string.max_code_title));
        ivShare.setVisibility(View.VISIBLE);
        userName = SpUtils.getValue("user_name", "");
        userPhone = SpUtils.getValue("user_phone", "");
        tvUserName.setText(userName);
        tvUserAccount.setText(userPhone);

        userHeadPath = SpUtils.getValue("user_header", "");
        // The avatar is decoded only when a path is stored; otherwise the view is left as it is.
        if (!StringUtils.isEmpty(userHeadPath)) {
            Bitmap userHeaderBitmap = BitmapUtils.getBitmapFromPath(userHeadPath);
            ivUserHead.setImageBitmap(userHeaderBitmap);
        }
        String userQR = QrCodeUtils.getUserShareUrl(userName, userPhone);
        // Renders a 230 by 230 QR image into a file named UserQRCode.png; a null result leaves
        // ivMaxCard empty and makes the share button do nothing.
        qrCodeFile = QrCodeUtils.createQRBitmap(userQR, 230, 230,
                "UserQRCode.png");
        if (qrCodeFile != null) {
            Bitmap bitMap = BitmapUtils.getBitmapFromPath(qrCodeFile.getPath());
            ivMaxCard.setImageBitmap(bitMap);
        }
    }

    @OnClick({R.id.iv_back, R.id.iv_share})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: // 关闭当前页面
                finish();
                break;
            case R.id.iv_share: // 分享
                // Without a generated QR file there is nothing to share.
                if (qrCodeFile == null) {
                    break;
                }
                Uri fileUri;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    fileUri = Uri.fromFile(qrCodeFile);
                } else {
                    fileUri = FileProvider.getUriForFile(MaxCardActivity.this, getApplicationContext()
                            .getPackageName() + ".fileprovider", qrCodeFile);
                }
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, fileUri);
                share.setType("image/*");
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(share, "分享到"));
                break;
        }
    }
}

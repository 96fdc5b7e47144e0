/*
 * Shows a QR code for the app's share link and lets the user send it as an image. initView renders
 * the link into a 230 by 230 PNG named AppQRCode.png, keeps the file in qrCodeFile and shows it.
 * The share button wraps that same file in a Uri and passes it to a system chooser, together with
 * the link as text. The screen has no presenter, so initPresenter is empty.
 */
package com.cysatec.kinggrid.UI;

import android.content.Intent;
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

import java.io.File;

/**
 * The app card: a QR code of the app's share link, shared as a PNG the same way MaxCardActivity
 * shares the user's card.
 */
public class ShareAppCardActivity extends BaseMVPActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_share)
    ImageView ivShare;
    @BindView(R.id.iv_app_card)
    ImageView ivAppCard;

    /**
     * Null when QR generation failed; it is set once in initView and read again by the share
     * action.
     */
    private File qrCodeFile;

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_app_card;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        tvTitle.setText(getResources().getString(R.string.share_app_card_title));
        ivShare.setVisibility(View.VISIBLE);
        qrCodeFile = QrCodeUtils.createQRBitmap(getResources().getString(R.string.share_app_url), 230, 230,
                "AppQRCode.png");
        // When generation fails, the QR view stays empty.
        if (qrCodeFile != null) {
            ivAppCard.setImageBitmap(BitmapUtils.getBitmapFromPath(qrCodeFile.getPath()));
        }
    }

    @OnClick({R.id.iv_back, R.id.iv_share})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                Uri fileUri;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    fileUri = Uri.fromFile(qrCodeFile);
                } else {
                    fileUri = FileProvider.getUriForFile(ShareAppCardActivity.this, getApplicationContext()
                            .getPackageName() + ".fileprovider", qrCodeFile);
                }
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, fileUri);
                share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_url));
                // Declaring a generic image type lets the chooser offer every app that accepts
                // images.
                share.setType("image/*");
                // Grants the receiving app read access to this Uri for this share only.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "分享到"));
                break;
        }
    }
}

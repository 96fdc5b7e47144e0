/*
 * Runs the camera preview behind a viewfinder overlay and turns scanned QR codes into navigation.
 * onResume opens the camera, starts the preview either now or once the surface exists, and asks
 * for one frame. onPreviewFrame decodes that frame and either accepts the text or asks for
 * another. Scanning is therefore a chain of one-shot callbacks that ends when a result is taken or
 * when onPause closes the camera. handleResult tries contact, contract and PC login parameters in
 * that order, so a URI that carries several of them is taken as the first match.
 */
package com.cysatec.kinggrid.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.UI.AddContactActivity;
import com.cysatec.kinggrid.UI.ContractDetailActivity;
import com.cysatec.kinggrid.UI.LoginPCActivity;
import com.cysatec.kinggrid.base.BaseMVPActivity;
import com.cysatec.kinggrid.camera.view.ViewfinderPointCallback;
import com.cysatec.kinggrid.camera.view.ViewfinderView;
import com.cysatec.kinggrid.entity.ContractListBean;
import com.cysatec.kinggrid.entity.UserBean;
import com.cysatec.kinggrid.utils.StringUtils;
import com.cysatec.kinggrid.utils.ToastUtil;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Scans QR codes from the camera preview. Each preview frame is decoded in the preview callback;
 * when it holds no QR code the next frame is asked for. A contact card opens AddContactActivity
 * filled in, a contract link opens the contract, and a PC login code opens LoginPCActivity with
 * its sid. Started with "ScanAddUser", only contact cards are taken.
 */
public class QRScannerActivity extends BaseMVPActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.preview_view)
    SurfaceView previewView;
    @BindView(R.id.viewfinder_view)
    ViewfinderView viewfinderView;

    /**
     * Read from the ScanAddUser extra; it also decides where AddContactActivity returns.
     */
    private boolean scanAddUser = false;
    /**
     * Records whether the preview surface exists, because onResume can run before or after the
     * surface is created.
     */
    private boolean hasSurface = false;
    private MultiFormatReader multiFormatReader;
    /**
     * Read from the camera on the first frame and reused for all later frames.
     */
    private Camera.Size previewSize;

    @Override
    public int getLayoutId() {
        return R.layout.activity_qr_scanner;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        tvTitle.setText(getResources().getString(R.string.qr_scan_title));
        viewfinderView.setTips(getResources().getString(R.string.qr_scan_tips));
        scanAddUser = getIntent().getBooleanExtra("ScanAddUser", false);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Limiting decoding to QR codes keeps MultiFormatReader from trying other barcode formats
        // on every frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        // Tells ZXing to read byte-mode content as UTF-8 instead of guessing the encoding.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // Candidate points found during decoding are passed to the viewfinder, which can draw
        // them.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderPointCallback(viewfinderView));
        multiFormatReader = new MultiFormatReader();
        // The reader keeps these hints and uses them in decodeWithState for every frame.
        multiFormatReader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Opening fails when the camera is busy or missing, and the screen then closes with a
            // toast instead of crashing.
            CameraManager.get().openDriver();
        } catch (RuntimeException e) {
            ToastUtil.showShort(getResources().getString(R.string.camera_unavailable));
            finish();
            return;
        }
        SurfaceHolder surfaceHolder = previewView.getHolder();
        // After onPause the surface can still exist, in which case surfaceCreated does not fire
        // again and the preview must start here.
        if (hasSurface) {
            startPreview(surfaceHolder);
        } else {
            // The preview starts once the surface exists.
            surfaceHolder.addCallback(this);
        }
        // The one-shot callback is set right after opening, so the first frame after the preview
        // starts goes to onPreviewFrame.
        CameraManager.get().requestPreviewFrame(this);
        viewfinderView.drawViewfinder();
    }

    @Override
    protected void onPause() {
        // Releasing the camera in onPause frees it for other apps and ends the chain of frame
        // requests.
        CameraManager.get().closeDriver();
        if (!hasSurface) {
            // When a surface exists the callback stays registered, so that surfaceDestroyed can
            // still reset hasSurface.
            previewView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void startPreview(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().startPreview(surfaceHolder);
        } catch (IOException e) {
            ToastUtil.showShort(getResources().getString(R.string.camera_unavailable));
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Keeps the preview from being started twice for the same surface.
        if (!hasSurface) {
            hasSurface = true;
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume then waits for a new surface instead of using the destroyed one.
        hasSurface = false;
    }

    /**
     * Decodes the whole frame (NV21, luminance first). A frame without a QR code asks for the next
     * one.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (previewSize == null) {
            previewSize = camera.getParameters().getPreviewSize();
        }
        // The crop covers the whole frame, so a code anywhere in the preview is found, not only
        // inside the framing rect. Width and height are the camera's preview size, because the
        // frame data is not rotated.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                0, 0, previewSize.width, previewSize.height, false);
        // HybridBinarizer turns luminance into black and white using local thresholds.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result result = null;
        try {
            result = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException e) {
            // no QR code in this frame
        } finally {
            // reset runs after every attempt, whether it succeeded or not, so the next frame
            // starts from a clean reader.
            multiFormatReader.reset();
        }
        // An accepted result ends the chain, and anything else asks for one more frame. A code
        // that is refused therefore shows its toast on every frame it is decoded from.
        if (result == null || !handleResult(result.getText())) {
            CameraManager.get().requestPreviewFrame(this);
        }
    }

    /**
     * Opens the screen for the scanned text and closes the scanner. Text it does not take gives a
     * toast and false, so scanning goes on.
     */
    private boolean handleResult(String text) {
        // Uri.parse does no validation. Plain text without a scheme parses as a relative,
        // hierarchical Uri with no query, while opaque forms such as mailto: fail the next check.
        Uri uri = Uri.parse(text);
        if (!uri.isHierarchical()) {
            ToastUtil.showShort(getResources().getString(R.string.qr_code_unsupported));
            return false;
        }
        // getQueryParameter returns the decoded value, or null when the key is absent.
        String contactId = uri.getQueryParameter("contact_id");
        String contactName = uri.getQueryParameter("contact_name");
        // Both contact fields must be present; a card with only one of them falls through to the
        // other checks.
        if (!StringUtils.isEmpty(contactId) && !StringUtils.isEmpty(contactName)) {
            openAddContact(contactName, contactId);
            finish();
            return true;
        }
        // When scanning from the contact screens, anything that is not a contact card is refused
        // here, before contract and login codes are tried.
        if (scanAddUser) {
            ToastUtil.showShort(getResources().getString(R.string.qr_code_not_contact));
            return false;
        }
        String contractId = uri.getQueryParameter("contract_id");
        if (!StringUtils.isEmpty(contractId)) {
            // Only the contract id is filled in on the bean passed to the detail screen.
            ContractListBean contractBean = new ContractListBean();
            contractBean.setContractId(contractId);
            Intent intent = new Intent(this, ContractDetailActivity.class);
            intent.putExtra("ContractDetail", contractBean);
            startActivity(intent);
            finish();
            return true;
        }
        String sid = uri.getQueryParameter("sid");
        if (!StringUtils.isEmpty(sid)) {
            Intent intent = new Intent(this, LoginPCActivity.class);
            intent.putExtra("sid", sid);
            startActivity(intent);
            finish();
            return true;
        }
        ToastUtil.showShort(getResources().getString(R.string.qr_code_unsupported));
        return false;
    }

    /**
     * As SplashUIActivity opens a shared contact card. Scanned from the contact screens, the new
     * contact returns there instead of to MainActivity.
     */
    private void openAddContact(String contactName, String contactId) {
        UserBean user = new UserBean();
        user.setName(contactName);
        // The card's contact_id is stored as the phone.
        user.setPhone(contactId);
        Intent intent = new Intent(this, AddContactActivity.class);
        intent.putExtra("AddContactValue", user);
        // True after a general scan and false when the scan was started from the contact screens.
        intent.putExtra("QrCodeAddContactValue", !scanAddUser);
        startActivity(intent);
    }

    @OnClick({R.id.iv_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}

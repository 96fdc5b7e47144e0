package com.cysatec.kinggrid;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.cysatec.kinggrid.UI.*;
import com.cysatec.kinggrid.camera.CameraManager;
import com.cysatec.kinggrid.camera.QRScannerActivity;
import com.cysatec.kinggrid.entity.ContactUserBean;
import com.cysatec.kinggrid.multiImageSelector.MultiImageSelectorActivity;
import com.cysatec.kinggrid.utils.SpUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ScreensSmokeTmpTest extends AppTest {

    @Test
    public void screensOpen() throws Exception {
        signIn();
        Robolectric.buildActivity(SettingActivity.class).setup().get();
        Robolectric.buildActivity(CertificationInfoActivity.class).setup().get();
        ContactUserBean c = new ContactUserBean();
        c.setName("李四"); c.setPhone("13900000001");
        ContactDetailActivity cd = Robolectric.buildActivity(ContactDetailActivity.class,
                new Intent().putExtra("UserBean", c)).setup().get();
        assertEquals("李四", ((android.widget.TextView) cd.findViewById(R.id.tv_contact_name)).getText().toString());
        ShareAppCardActivity share = Robolectric.buildActivity(ShareAppCardActivity.class).setup().get();
        click(share, R.id.iv_share);
        assertNotNull(shadowOf(share).getNextStartedActivity());
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class,
                new Intent().putExtra("max_select_count", 5)).setup().get();
        click(picker, R.id.tv_select_commit);
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(s, R.id.rl_msg_setting);
        next(s, MsgSettingActivity.class);
    }

    @Test
    public void certification() throws Exception {
        signIn();
        shadowOf(XQApplication.getAppContext() instanceof android.app.Application ? (android.app.Application) XQApplication.getAppContext() : null)
                .grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CertificationActivity cert = Robolectric.buildActivity(CertificationActivity.class).setup().get();
        click(cert, R.id.iv_id_card);
        // take photo through CameraTrickActivity
        android.widget.PopupWindow pw = ReflectionHelpers.getField(cert, "photoPopup");
        pw.getContentView().findViewById(R.id.tv_take_photo).performClick();
        Intent camIntent = shadowOf(cert).getNextStartedActivity();
        CameraTrickActivity trick = Robolectric.buildActivity(CameraTrickActivity.class, camIntent).setup().get();
        Intent capture = shadowOf(trick).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = ReflectionHelpers.getField(trick, "photoFile");
        photo.getParentFile().mkdirs();
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(200, 120, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff8080ff);
        try (FileOutputStream out = new FileOutputStream(photo)) { bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out); }
        shadowOf(trick).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(trick.isFinishing());
        ShadowActivity sa = shadowOf(trick);
        Intent result = sa.getResultIntent();
        shadowOf(cert).receiveResult(camIntent, sa.getResultCode(), result);
        waitFor(() -> ((android.widget.EditText) cert.findViewById(R.id.et_id_number)).getText().length() > 0);
        click(cert, R.id.btn_certification);
        waitFor(() -> cert.findViewById(R.id.wv_face_check).getVisibility() == android.view.View.VISIBLE);
        click(cert, R.id.btn_certification);
        waitFor(cert::isFinishing);
        assertTrue(SpUtils.getValue("certification", false));
        System.out.println("TOAST " + lastToast());
    }

    @Test
    public void scanner() throws Exception {
        signIn();
        QRScannerActivity scan = Robolectric.buildActivity(QRScannerActivity.class).setup().get();
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix m = new QRCodeWriter().encode("http://127.0.0.1:18080/pc/scan?sid=abc123", BarcodeFormat.QR_CODE, 300, 300);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) for (int x = 0; x < size.width; x++) {
            int qx = x - 100, qy = y - 90;
            boolean black = qx >= 0 && qy >= 0 && qx < 300 && qy < 300 && m.get(qx, qy);
            frame[y * size.width + x] = (byte) (black ? 0 : 255);
        }
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertFalse(scan.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scan.isFinishing());
        Intent i = shadowOf(scan).getNextStartedActivity();
        assertEquals("abc123", i.getStringExtra("sid"));
    }
}

/*
 * Drives the account features through real activities under Robolectric, from the splash screen
 * through login, registration, password changes, settings, profile, certification and updates.
 * Each test moves screen to screen with the base class's helpers: click taps a view, next builds
 * the activity that tap started, type fills a field, waitFor polls a condition and lastToast reads
 * the latest toast. The server field's answers decide the outcomes. Several tests hold its monitor
 * or wrap actions in failInTransport to delay or break those answers, and SpUtils values show what
 * the app kept.
 */
package com.cysatec.kinggrid;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.cysatec.kinggrid.UI.AboutSignature;
import com.cysatec.kinggrid.UI.AddContactActivity;
import com.cysatec.kinggrid.UI.CameraTrickActivity;
import com.cysatec.kinggrid.UI.CertificationActivity;
import com.cysatec.kinggrid.UI.CertificationInfoActivity;
import com.cysatec.kinggrid.UI.ContractDetailActivity;
import com.cysatec.kinggrid.UI.FileSelectActivity;
import com.cysatec.kinggrid.UI.ForgetPwdActivity;
import com.cysatec.kinggrid.UI.LoginActivity;
import com.cysatec.kinggrid.UI.MainActivity;
import com.cysatec.kinggrid.UI.MaxCardActivity;
import com.cysatec.kinggrid.UI.ModifyPasswordActivity;
import com.cysatec.kinggrid.UI.MsgSettingActivity;
import com.cysatec.kinggrid.UI.RegisterActivity;
import com.cysatec.kinggrid.UI.ResetPSWActivity;
import com.cysatec.kinggrid.UI.SettingActivity;
import com.cysatec.kinggrid.UI.ShareAppCardActivity;
import com.cysatec.kinggrid.UI.SplashUIActivity;
import com.cysatec.kinggrid.UI.UserFeedbackActivity;
import com.cysatec.kinggrid.UI.UserInfoActivity;
import com.cysatec.kinggrid.UI.WebViewActivity;
import com.cysatec.kinggrid.entity.ContractListBean;
import com.cysatec.kinggrid.updataAppUtils.util.DownloadState;
import com.cysatec.kinggrid.utils.SpUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 5: the account jobs, from the app's start through its screens, against the replacement
 * server. The device's gallery, camera app, dialler and DownloadManager are answered with shadows.
 */
public class AccountJobsTest extends AppTest {
    /**
     * Counts the ID card pictures made so far. It is static, so every picture in the run, across
     * all tests, has its own size.
     */
    private static int cards = 0;

    /**
     * The update test raises the server's latest APK to 30, so after every test it goes back to 29
     * and the next test finds no update.
     */
    @After
    public void forgetUpdate() {
        server.setLatestApk(29, "2.9", "当前已是最新版本");
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void job1_quickStartOpensTheTrySigningPage() throws Exception {
        // The quick start button opens the web view while the splash stays alive underneath, so
        // going back returns to it.
        Activity splash = launch();
        click(splash, R.id.btn_quick_start);
        WebViewActivity web = next(splash, WebViewActivity.class);
        assertEquals(str(R.string.quick_start), text(web, R.id.tv_title));
        String url = loadedUrl(web.findViewById(R.id.webview));
        // The loaded URL must be the test server's signing page with a t parameter, and the page
        // it serves must call the handwriting function.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/mapi/page/sign?t="));
        assertTrue(get(url).contains("tosign.handWrite()"));
        assertFalse(splash.isFinishing());
    }

    /**
     * Covers three ways in from outside: a share link naming a contract, a share link naming a
     * contact, and a PDF handed over by another app. Each goes through open, so the splash's
     * intent filters are exercised too.
     */
    @Test
    public void job2_shareLinksAndHandedOverDocumentsOpenTheirScreens() throws Exception {
        signIn();
        SplashUIActivity splash = open(link("contract_id=C42"));
        Intent detail = shadowOf(splash).getNextStartedActivity();
        assertEquals(ContractDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The contract id from the link must reach the detail screen inside the parcelled
        // ContractListBean.
        assertEquals("C42", ((ContractListBean) detail.getParcelableExtra("ContractDetail")).getContractId());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // The contact name is percent-encoded in the link and must appear decoded in the name
        // field.
        splash = open(link("contact_id=13900000001&contact_name=%E6%9D%8E%E5%9B%9B"));
        AddContactActivity add = next(splash, AddContactActivity.class);
        assertEquals("李四", text(add, R.id.et_name));
        assertEquals("13900000001", text(add, R.id.et_phone));

        // A 1024-byte PDF under Download. The splash passes its path as FilePath to
        // FileSelectActivity and finishes, unlike the contract link, which also opens
        // MainActivity.
        File pdf = file("Download/合同.pdf", 1024);
        splash = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf"));
        Intent select = shadowOf(splash).getNextStartedActivity();
        assertEquals(FileSelectActivity.class.getName(), select.getComponent().getClassName());
        assertEquals(pdf.getPath(), select.getStringExtra("FilePath"));
        assertTrue(splash.isFinishing());
    }

    /**
     * Each assertToastOnSubmit taps register with one more field filled in. It checks that the
     * next missing or wrong field is the one reported, in this order: name, name length, code,
     * password rule, user agreement.
     */
    @Test
    public void job3_registerChecksItsFieldsThenCreatesTheAccount() throws Exception {
        RegisterActivity register = next(login(), RegisterActivity.class, R.id.tv_register);
        String phone = newPhone();
        assertToastOnSubmit(register, R.id.tv_register, str(R.string.username_not_null));
        // A 16-character name is over the limit.
        type(register, R.id.et_name, "一二三四五六七八九十一二三四五六");
        assertToastOnSubmit(register, R.id.tv_register, str(R.string.username_to_long));
        type(register, R.id.et_name, "赵六");
        type(register, R.id.et_tel_num, phone);
        assertToastOnSubmit(register, R.id.tv_register, str(R.string.code_not_null));
        type(register, R.id.edit_code, smsCode(register, R.id.tv_sent_code, phone));
        // Eight letters with no digit break the password rule.
        type(register, R.id.et_psw, "abcdefgh");
        assertToastOnSubmit(register, R.id.tv_register, str(R.string.psw_match));
        type(register, R.id.et_psw, "abc12345");
        assertToastOnSubmit(register, R.id.tv_register, str(R.string.check_user_pact));
        register.<CompoundButton>findViewById(R.id.cb_user_pact).setChecked(true);
        click(register, R.id.tv_register);
        waitFor(register::isFinishing);
        assertEquals("注册成功", lastToast());
        // A successful registration stores the phone, which the login screen shows later.
        assertEquals(phone, SpUtils.getValue("user_phone", ""));
    }

    @Test
    public void job4_logInWithPasswordOrSmsCode() throws Exception {
        String phone = register("王五", "abc12345");
        LoginActivity login = login();
        // The phone stored at registration fills the login screen's user field.
        assertEquals(phone, text(login, R.id.et_user));
        type(login, R.id.et_psw, "abc99999");
        click(login, R.id.tv_login);
        // A wrong password shows the refusal message and leaves the screen open.
        waitFor(() -> "密码错误".equals(lastToast()));
        assertFalse(login.isFinishing());
        type(login, R.id.et_psw, "abc12345");
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
        next(login, MainActivity.class);
        assertEquals(str(R.string.login_success), lastToast());
        String token = SpUtils.getValue("user_token", "");
        assertFalse(token.isEmpty());
        assertEquals("王五", SpUtils.getValue("user_name", ""));
        // A fresh account starts uncertified; the default of true would show through only if the
        // value had not been written.
        assertFalse(SpUtils.getValue("certification", true));

        // A second login screen, switched to SMS code mode, must end with a different token from
        // the password login.
        LoginActivity byCode = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(byCode, R.id.tv_change_login_state);
        assertEquals(View.VISIBLE, byCode.findViewById(R.id.ll_verify_code_login).getVisibility());
        type(byCode, R.id.et_verify_code, smsCode(byCode, R.id.tv_send_code, phone));
        click(byCode, R.id.tv_login);
        waitFor(byCode::isFinishing);
        next(byCode, MainActivity.class);
        assertNotEquals(token, SpUtils.getValue("user_token", ""));
    }

    @Test
    public void job5_forgottenPasswordIsResetBySmsCode() throws Exception {
        String phone = register("钱七", "abc12345");
        LoginActivity login = login();
        click(login, R.id.tv_forget_psw);
        ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
        type(forget, R.id.et_tel_num, phone);
        type(forget, R.id.edit_code, smsCode(forget, R.id.tv_sent_code, phone));
        click(forget, R.id.tv_next_step);
        ResetPSWActivity reset = next(forget, ResetPSWActivity.class);
        type(reset, R.id.et_psw, "new12345");
        type(reset, R.id.edit_psw_agin, "new12345");
        click(reset, R.id.tv_confirm);
        waitFor(reset::isFinishing);
        // Confirming the new password closes both the reset screen and the forgotten-password
        // screen, and the original login screen then takes the new password.
        assertTrue(forget.isFinishing());

        type(login, R.id.et_psw, "new12345");
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
        next(login, MainActivity.class);
    }

    @Test
    public void job6_settingsChangePasswordAndMessagesThenLogOut() throws Exception {
        MainActivity main = mine();
        click(main, R.id.rl_setting);
        SettingActivity setting = next(main, SettingActivity.class);
        click(setting, R.id.rl_modify_password);
        ModifyPasswordActivity modify = next(setting, ModifyPasswordActivity.class);
        type(modify, R.id.et_pre_password, "abc12345");
        type(modify, R.id.et_new_password, "new12345");
        type(modify, R.id.et_confirm_new_password, "new12345");
        click(modify, R.id.tv_submit_reset_password);
        waitFor(modify::isFinishing);
        assertEquals(str(R.string.modify_success), lastToast());

        click(setting, R.id.rl_msg_setting);
        MsgSettingActivity messages = next(setting, MsgSettingActivity.class);
        awaitAnswers(); // the loaded settings would switch back a click made before them
        int[] switches = {R.id.switch1, R.id.switch2, R.id.switch3};
        for (int id : switches) {
            CompoundButton button = messages.findViewById(id);
            button.performClick();
            // A switch stays unclickable while its own update is on its way, so waiting for it to
            // be clickable again waits for that update's answer.
            waitFor(button::isClickable);
        }
        assertTrue(SpUtils.getValue("openCopyNotice", false) && SpUtils.getValue("openSignNotice", false)
                && SpUtils.getValue("openSignFinishNotice", false));
        // A device without these cached values shows what the server holds.
        SpUtils.putValue("openCopyNotice", false);
        SpUtils.putValue("openSignNotice", false);
        SpUtils.putValue("openSignFinishNotice", false);
        // The reopened screen must show the server's three saved settings, even though the cache
        // was cleared.
        MsgSettingActivity again = next(setting, MsgSettingActivity.class, R.id.rl_msg_setting);
        for (int id : switches) {
            waitFor(again.<CompoundButton>findViewById(id)::isChecked);
        }

        click(main, R.id.btn_exit);
        LoginActivity login = next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // With the default "x", a removed key would fail this check, so logging out must leave the
        // token as an empty string.
        assertEquals("", SpUtils.getValue("user_token", "x"));
        // The password changed earlier in this test now logs in.
        type(login, R.id.et_psw, "new12345");
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
    }

    @Test
    public void job7_feedbackIsSent() throws Exception {
        MainActivity main = mine();
        click(main, R.id.rl_user_feedback);
        UserFeedbackActivity feedback = next(main, UserFeedbackActivity.class);
        // An empty suggestion is refused before anything is sent.
        assertToastOnSubmit(feedback, R.id.btn_commit, str(R.string.feedback_tips));
        type(feedback, R.id.et_suggestion, "希望增加批量签署");
        type(feedback, R.id.et_contact_info, "qq 12345");
        click(feedback, R.id.btn_commit);
        waitFor(feedback::isFinishing);
        assertEquals("提交成功", lastToast());
    }

    @Test
    public void job8_aboutShowsVersionUpdatesHotlinePagesAndAppCard() throws Exception {
        MainActivity main = mine();
        // Waits for the mine screen's update check to store the server's latest version code,
        // which must be 29 here.
        waitFor(() -> SpUtils.getValue("NewVersion", -1) == 29);
        click(main, R.id.rl_about_signature);
        AboutSignature about = next(main, AboutSignature.class);
        assertEquals("V2.9", text(about, R.id.tv_version_update));

        // Raising the latest version to 30 makes the next tap offer an update.
        server.setLatestApk(30, "3.0", "修复若干问题");
        click(about, R.id.ll_version_update);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        confirmDialog();
        // This is the id the app recorded for its DownloadManager request.
        long id = DownloadState.downloadId;
        DownloadManager downloads = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse("http://127.0.0.1:18080/mapi/common/apk/app-30.apk"), shadowOf(shadowOf(downloads).getRequest(id)).getUri());
        // Marking the request successful and sending the completion broadcast makes the app react
        // as it would after a real download. It must then start the package installer view.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        about.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // With the download recorded, a second tap shows only the downloading toast.
        click(about, R.id.ll_version_update);
        assertEquals(str(R.string.downloading), lastToast());

        click(about, R.id.ll_customer_hotline);
        confirmDialog();
        Intent dial = shadowOf(about).getNextStartedActivity();
        // Confirming the hotline dialog opens the dialler rather than placing a call directly.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-0000-000", dial.getDataString());

        click(about, R.id.tv_protocol);
        assertEquals("https://www.esign.example/userPact", shadowOf(about).getNextStartedActivity().getStringExtra("web_url"));
        click(about, R.id.tv_privacy);
        // The privacy link opens the web screen with signWebSort set to 4.
        assertEquals(4, shadowOf(about).getNextStartedActivity().getIntExtra("signWebSort", -1));

        click(about, R.id.iv_qrcode);
        ShareAppCardActivity card = next(about, ShareAppCardActivity.class);
        // The app card's QR code must decode to the share URL string resource.
        assertEquals(str(R.string.share_app_url), qrText(card, R.id.iv_app_card));
    }

    @Test
    public void job8_fiveQuickTapsOnTheLogoResetTheCertification() throws Exception {
        MainActivity main = mine();
        AboutSignature about = next(main, AboutSignature.class, R.id.rl_about_signature);
        tapLogo(about, 5);
        assertFalse(about.isFinishing());                     // only a certified user can reset
        certify(next(next(main, UserInfoActivity.class, R.id.rl_user_info), CertificationActivity.class,
                R.id.rl_certification), idCard());
        // Four taps, a 600 ms pause and four more taps do not reset, because the pause restarts
        // the count; the fifth tap of the second run does reset.
        tapLogo(about, 4);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        tapLogo(about, 4);                                    // the pause started the count again
        idle();
        assertFalse(about.isFinishing());
        tapLogo(about, 1);
        waitFor(about::isFinishing);
        assertEquals("清除实名认证信息成功", lastToast());
        assertFalse(SpUtils.getValue("certification", true));
        // After the reset the user is sent back to log in.
        LoginActivity login = next(about, LoginActivity.class);
        type(login, R.id.et_psw, "abc12345");
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
        assertFalse(SpUtils.getValue("certification", true)); // the server no longer holds it
    }

    /**
     * Covers the default avatar, a gallery pick, a camera photo, then the personal QR card and its
     * share intent.
     */
    @Test
    public void job9_userInfoAvatarFromGalleryAndCameraAndQrCard() throws Exception {
        String phone = signIn();
        MainActivity main = home();
        tab(main, 2);
        assertEquals(R.drawable.ic_user_head, shadowOf(main.<ImageView>findViewById(R.id.iv_user_head).getDrawable()).getCreatedFromResId());
        UserInfoActivity info = next(main, UserInfoActivity.class, R.id.rl_user_info);
        waitFor(() -> "张三".equals(text(info, R.id.tv_user_info_name)));
        assertEquals(phone, text(info, R.id.tv_user_account));
        assertEquals(R.drawable.ic_user_head, shadowOf(info.<ImageView>findViewById(R.id.iv_user_info_head).getDrawable()).getCreatedFromResId());

        click(info, R.id.iv_user_info_head);
        tapInPopup(R.id.tv_upload);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A 300 × 300 gallery picture; the avatar must end up 300 pixels wide, so it is kept at
        // full size.
        File picked = png(file("Download/gallery.png", 0), 300, 300);
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> headWidth(info) == 300);
        // The saved avatar's path is kept under user_header.
        assertTrue(SpUtils.getValue("user_header", "").endsWith("userHead.png"));

        click(info, R.id.iv_user_info_head);
        tapInPopup(R.id.tv_take_photo);
        ShadowActivity.IntentForResult take = shadowOf(info).getNextStartedActivityForResult();
        // The camera request opens CameraTrickActivity, which starts the capture with an output
        // Uri of its own.
        CameraTrickActivity camera = Robolectric.buildActivity(CameraTrickActivity.class, take.intent).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The camera app writes the photo into the file the app's FileProvider uri names.
        String shared = "/app_external_files/";
        assertTrue(output.getPath().startsWith(shared));
        // The part of the path after the shared prefix is the file's location inside the external
        // files directory. The test writes a 200 × 200 picture there, as the camera app would.
        png(new File(camera.getExternalFilesDir(null), output.getPath().substring(shared.length())), 200, 200);
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        // Passes the camera activity's result back to the profile screen.
        answer(info, camera);
        waitFor(() -> headWidth(info) == 200);

        click(info, R.id.iv_qrcode);
        MaxCardActivity card = next(info, MaxCardActivity.class);
        // The QR card must encode the share link, with the user's phone as contact_id and the
        // user's name as contact_name.
        assertEquals("https://www.signing.example//share?contact_id=" + phone + "&contact_name=张三", qrText(card, R.id.iv_max_card));
        click(card, R.id.iv_share);
        Intent chooser = shadowOf(card).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The image is shared by a content Uri, not a file Uri.
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    /**
     * Certifies one user and checks the profile and certification screens, including the values
     * cached at login. It then shows the server refusing the same ID number to a second user.
     */
    @Test
    public void job10_realNameCertificationThenTheSameIdIsRefusedToAnotherUser() throws Exception {
        MainActivity main = mine();
        UserInfoActivity info = next(main, UserInfoActivity.class, R.id.rl_user_info);
        waitFor(() -> "张三".equals(text(info, R.id.tv_user_info_name)));
        assertEquals(str(R.string.unauthentication), text(info, R.id.tv_certification));
        File card = idCard();
        String idNumber = certify(next(info, CertificationActivity.class, R.id.rl_certification), card);

        UserInfoActivity again = next(main, UserInfoActivity.class, R.id.rl_user_info);
        waitFor(() -> "( 身份证 )".equals(text(again, R.id.tv_auth_type)));
        assertEquals(str(R.string.authentication), text(again, R.id.tv_certification));
        CertificationInfoActivity shown = next(again, CertificationInfoActivity.class, R.id.rl_certification);
        assertEquals("测试用户", text(shown, R.id.tv_certification_name));
        assertEquals(idNumber, text(shown, R.id.tv_certification_number));

        // Logged in again, the "mine" tab caches the certification of this user, who has no avatar.
        String phone = SpUtils.getValue("user_phone", "");
        click(main, R.id.btn_exit);
        logIn(phone);
        // This is read straight after setup, so the number must come from what the app cached at
        // login.
        CertificationInfoActivity cached = Robolectric.buildActivity(CertificationInfoActivity.class).setup().get();
        assertEquals(idNumber, text(cached, R.id.tv_certification_number));

        // Another user: the screen checks its fields, then the server refuses the ID certified above.
        CertificationActivity cert = next(next(mine(), UserInfoActivity.class, R.id.rl_user_info),
                CertificationActivity.class, R.id.rl_certification);
        assertToastOnSubmit(cert, R.id.btn_certification, str(R.string.real_name_not_null));
        type(cert, R.id.et_real_name, "测试用户");
        assertToastOnSubmit(cert, R.id.btn_certification, str(R.string.id_number_not_null));
        // The same picture file gives the same ID number as before.
        readIdCard(cert, card);
        click(cert, R.id.btn_certification);
        // The first submit opens the face-check page, and the second sends the certification.
        waitFor(() -> cert.findViewById(R.id.wv_face_check).getVisibility() == View.VISIBLE);
        click(cert, R.id.btn_certification);
        waitFor(() -> "该身份证号已被其他账号认证".equals(lastToast()));
        assertFalse(cert.isFinishing());
        // The refused user stays uncertified.
        assertFalse(SpUtils.getValue("certification", true));
    }

    /**
     * An expired token on each screen that talks to the server must lead back to login.
     */
    @Test
    public void job11_anExpiredTokenReturnsToLogin() throws Exception {
        String phone = signIn();
        expireToken();
        MainActivity main = home();
        assertBackToLogin(main);

        expireToken();
        assertBackToLogin(Robolectric.buildActivity(UserInfoActivity.class).setup().get());
        expireToken();
        assertBackToLogin(Robolectric.buildActivity(MsgSettingActivity.class).setup().get());
        expireToken();
        UserFeedbackActivity feedback = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
        type(feedback, R.id.et_suggestion, "建议");
        click(feedback, R.id.btn_commit);
        assertBackToLogin(feedback);
        expireToken();
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(modify, R.id.et_pre_password, "abc12345");
        type(modify, R.id.et_new_password, "new12345");
        type(modify, R.id.et_confirm_new_password, "new12345");
        click(modify, R.id.tv_submit_reset_password);
        assertBackToLogin(modify);

        // The "mine" tab's view made anew, its fragment kept, still meets the expired session.
        MainActivity again = logIn(phone);
        expireToken();
        // Detaching and attaching with commitNow rebuilds the mine fragment's view on the same
        // fragment instance.
        Fragment mine = again.getSupportFragmentManager().findFragmentByTag("thirdTabFragment");
        again.getSupportFragmentManager().beginTransaction().detach(mine).commitNow();
        again.getSupportFragmentManager().beginTransaction().attach(mine).commitNow();
        assertBackToLogin(again);
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void handedOverFilesAreCheckedBeforeFileSelectOpens() throws Exception {
        // No activity of the app matches a PDF given as this content Uri, so such an attachment
        // never reaches the splash.
        Intent attachment = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://mail/attachments/42/合同草案.pdf"), "application/pdf");
        assertNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(attachment, 0));
        // When logged out, a handed-over file leads to login first.
        SplashUIActivity loggedOut = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file("Download/a.pdf", 10)), "application/pdf"));
        next(loggedOut, LoginActivity.class);

        signIn();
        // 5242881 bytes is one byte over 5 MiB (5242880), so the file is refused as too large.
        SplashUIActivity big = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file("Download/big.docx", 5242881)),
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document"));
        assertEquals(str(R.string.file_size_to_large), lastToast());
        next(big, MainActivity.class);
        // An empty PDF inside the app's own files directory is refused as unsupported.
        File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "own.pdf");
        new FileOutputStream(own).close();
        SplashUIActivity splash = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(own), "application/pdf"));
        assertEquals(str(R.string.unsupport_file_type), lastToast());
        next(splash, MainActivity.class);
    }

    /**
     * Checks that message switches keep the user's choices against late answers and cached values,
     * roll back on failure, and lock only the switch whose update is still waiting.
     */
    @Test
    public void messageSettingsSendOnlyTheUsersChangesAndShowWhatTheServerSaved() throws Exception {
        signIn();
        // A cached "on" the server no longer holds is shown but neither sent nor locks the switch.
        SpUtils.putValue("openCopyNotice", true);
        MsgSettingActivity messages;
        // The switch must already be clickable inside this block, while the test holds the server
        // object's monitor.
        synchronized (server) {
            messages = Robolectric.buildActivity(MsgSettingActivity.class).setup().get();
            assertTrue(messages.findViewById(R.id.switch1).isClickable());
        }
        CompoundButton copy = messages.findViewById(R.id.switch1);
        CompoundButton sign = messages.findViewById(R.id.switch2);
        CompoundButton finish = messages.findViewById(R.id.switch3);
        // A switch turned on before the loaded settings arrive keeps the user's choice.
        answeredNotTaken();
        // Clicked after the server has answered the load but before the app has handled that
        // answer.
        sign.performClick();
        awaitAnswers();
        assertFalse(copy.isChecked());
        assertTrue(sign.isChecked() && SpUtils.getValue("openSignNotice", false));
        // The server must still hold copy notices off, because the cached "on" was never sent.
        assertEquals(0, api().getSignerConfig().execute().body().signSetting.getCopyNoticeSwitch());

        // An update lost on its way turns the switch back to the setting last saved.
        failInTransport(finish::performClick);
        awaitAnswers();
        assertFalse(finish.isChecked() || SpUtils.getValue("openSignFinishNotice", true));
        assertTrue(finish.isClickable());

        // One switch's answer does not unlock another one still waiting for its own.
        copy.performClick();
        answeredNotTaken();
        // With the server's monitor held, sign's update waits while copy's answer is handled, so
        // copy unlocks and sign stays locked.
        synchronized (server) {
            sign.performClick();
            idle();
            assertTrue(copy.isClickable());
            assertFalse(sign.isClickable());
        }
        awaitAnswers();
        assertTrue(SpUtils.getValue("openCopyNotice", false));
        // Sign was on, so this second click turned it off.
        assertFalse(SpUtils.getValue("openSignNotice", true));
    }

    /**
     * Checks the login screen's order: empty phone, short phone, empty password. A code request
     * for an unregistered phone shows the refusal, and in code mode an empty code is refused.
     */
    @Test
    public void loginChecksThePhoneAndTheSecretBeforeAsking() throws Exception {
        LoginActivity login = login();
        assertToastOnSubmit(login, R.id.tv_login, str(R.string.userphone_not_null));
        // Seven digits are too short for a phone number.
        type(login, R.id.et_user, "1390000");
        assertToastOnSubmit(login, R.id.tv_login, str(R.string.userphone_error));
        type(login, R.id.et_user, newPhone());
        assertToastOnSubmit(login, R.id.tv_login, str(R.string.psw_not_null));
        click(login, R.id.tv_send_code);
        waitFor(() -> "该手机号未注册".equals(lastToast()));
        click(login, R.id.tv_change_login_state);
        assertToastOnSubmit(login, R.id.tv_login, str(R.string.code_not_null));
    }

    @Test
    public void registerShowsTheRefusalOfAPhoneAlreadyRegistered() throws Exception {
        String phone = register("周九", "abc12345");
        RegisterActivity register = next(login(), RegisterActivity.class, R.id.tv_register);
        type(register, R.id.et_tel_num, phone);
        click(register, R.id.tv_sent_code);
        waitFor(() -> "该手机号已注册".equals(lastToast()));
        // After the refusal the send-code button is enabled again, so another number can be tried.
        assertTrue(register.findViewById(R.id.tv_sent_code).isEnabled());
    }

    @Test
    public void passwordScreensCheckTheNewPasswordAndTheOldOne() throws Exception {
        String phone = register("孙八", "abc12345");
        ForgetPwdActivity forget = next(login(), ForgetPwdActivity.class, R.id.tv_forget_psw);
        type(forget, R.id.et_tel_num, phone);
        String code = smsCode(forget, R.id.tv_sent_code, phone);
        // Changes only the last digit of the six-character code, wrapping 9 to 0, so 123459
        // becomes 123450 and 123454 becomes 123455.
        type(forget, R.id.edit_code, code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10));
        click(forget, R.id.tv_next_step);
        waitFor(() -> "验证码错误".equals(lastToast()));
        type(forget, R.id.edit_code, code);
        click(forget, R.id.tv_next_step);
        ResetPSWActivity reset = next(forget, ResetPSWActivity.class);
        // Letters only, so the format check fails before the two fields are compared.
        type(reset, R.id.et_psw, "abcdef");
        type(reset, R.id.edit_psw_agin, "abcdef");
        assertToastOnSubmit(reset, R.id.tv_confirm, "密码的格式为6-16位数字和字母组合");
        // Now a legal password, but different from the repeated field.
        type(reset, R.id.et_psw, "abc123456");
        assertToastOnSubmit(reset, R.id.tv_confirm, "两次输入的密码不一致");

        MainActivity main = mine();
        ModifyPasswordActivity modify = next(next(main, SettingActivity.class, R.id.rl_setting),
                ModifyPasswordActivity.class, R.id.rl_modify_password);
        // A wrong old password gets the refusal, and the screen stays open.
        type(modify, R.id.et_pre_password, "wrong123");
        type(modify, R.id.et_new_password, "new12345");
        type(modify, R.id.et_confirm_new_password, "new12345");
        click(modify, R.id.tv_submit_reset_password);
        waitFor(() -> "原密码错误".equals(lastToast()));
        assertFalse(modify.isFinishing());
    }

    /**
     * The user left the profile screen while its requests were on their way: a failed load and a
     * finished avatar upload are dropped.
     */
    @Test
    public void userInfoAnswersArrivingAfterTheScreenClosedAreDropped() throws Exception {
        // The profile screen starts loading with the transport set to fail and is destroyed
        // straight away. The failure arrives afterwards and must be handled without throwing.
        failInTransport(() -> Robolectric.buildActivity(UserInfoActivity.class).setup().pause().stop().destroy());
        awaitAnswers();

        signIn();
        ActivityController<UserInfoActivity> screen = Robolectric.buildActivity(UserInfoActivity.class).setup();
        awaitAnswers();
        click(screen.get(), R.id.iv_user_info_head);
        tapInPopup(R.id.tv_upload);
        Intent pick = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        File picked = png(file("Download/gallery.png", 0), 300, 300);
        // The avatar upload starts and the screen is destroyed while the test holds the server's
        // monitor, so the answer comes back to a destroyed screen.
        synchronized (server) {
            shadowOf(screen.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            screen.pause().stop().destroy();
        }
        awaitAnswers();
    }

    /** The user left the certification screen while the face check, or the ID card's reading, was failing: both are dropped. */
    @Test
    public void certificationRequestsFailingAfterTheScreenClosedAreDropped() throws Exception {
        // The first screen sends a face-check request that fails after the screen is destroyed.
        // The second screen reads an ID card picture and meets the same failure.
        ActivityController<CertificationActivity> check = Robolectric.buildActivity(CertificationActivity.class).setup();
        type(check.get(), R.id.et_real_name, "张三");
        type(check.get(), R.id.et_id_number, "11010119900101123X");
        failInTransport(() -> {
            click(check.get(), R.id.btn_certification);
            check.pause().stop().destroy();
        });
        awaitAnswers();

        ActivityController<CertificationActivity> read = Robolectric.buildActivity(CertificationActivity.class).setup();
        click(read.get(), R.id.iv_id_card);
        tapInPopup(R.id.tv_upload);
        Intent pick = shadowOf(read.get()).getNextStartedActivityForResult().intent;
        File card = idCard();
        failInTransport(() -> {
            shadowOf(read.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(card)));
            read.pause().stop().destroy();
        });
        awaitAnswers();
    }

    /** A permission question that ends unanswered (the system's dialog went away) is no answer on login and home. */
    @Test
    public void anUnansweredPermissionQuestionIsNoAnswer() throws Exception {
        // Each unanswered question must lead to nothing: no dialog on the login screen, and the
        // home screen stays open.
        deny(Manifest.permission.CAMERA);
        LoginActivity login = login();
        unanswered(login);
        assertNull(ShadowDialog.getLatestDialog());

        signIn();
        deny(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = home();
        awaitAnswers();
        unanswered(main);
        assertFalse(main.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** Certifies through the screen: ID card from the gallery, OCR, face check page, submit. Returns the ID number. */
    private static String certify(CertificationActivity cert, File card) throws Exception {
        // Reads the card, expects the recognised name, opens the face-check page and submits.
        String idNumber = readIdCard(cert, card);
        assertEquals("测试用户", text(cert, R.id.et_real_name));
        click(cert, R.id.btn_certification);
        waitFor(() -> cert.findViewById(R.id.wv_face_check).getVisibility() == View.VISIBLE);
        String page = loadedUrl(cert.findViewById(R.id.wv_face_check));
        // The face-check page's query must end with the ID number just read.
        assertTrue(page, page.startsWith("http://127.0.0.1:18080/api/page/faceCheck?") && page.endsWith("id_code=" + idNumber));
        click(cert, R.id.btn_certification);
        waitFor(cert::isFinishing);
        assertEquals(str(R.string.certification_success), lastToast());
        return idNumber;
    }

    /** Picks the ID card photo in the gallery and waits for the OCR stand-in to fill the form. */
    private static String readIdCard(CertificationActivity cert, File card) {
        click(cert, R.id.iv_id_card);
        tapInPopup(R.id.tv_upload);
        Intent pick = shadowOf(cert).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(cert).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(card)));
        // The ID number field fills only once the picture has been read.
        waitFor(() -> !text(cert, R.id.et_id_number).isEmpty());
        return text(cert, R.id.et_id_number);
    }

    /** A photo of an ID card; each one differs, so the OCR stand-in reads another ID number. */
    private static File idCard() throws Exception {
        // The first card is 301 × 301, the second 302 × 302, and so on.
        cards++;
        return png(file("Download/idcard" + cards + ".png", 0), 300 + cards, 300 + cards);
    }

    private static void tapLogo(Activity about, int times) {
        for (int i = 0; i < times; i++) {
            // The logo taps go to the title view tv_xinqian_title.
            click(about, R.id.tv_xinqian_title);
        }
    }

    /** Signs in and opens the "mine" tab of MainActivity as the app shows it after a restart. */
    private static MainActivity mine() throws Exception {
        signIn();
        MainActivity main = home();
        tab(main, 2);
        return main;
    }

    /** The login screen as the splash's start button opens it. */
    private static LoginActivity login() throws Exception {
        Activity splash = launch();
        click(splash, R.id.btn_start);
        return next(splash, LoginActivity.class);
    }

    /** Waits until the server has answered every request so far, leaving its answers still to be taken. */
    private static void answeredNotTaken() throws InterruptedException {
        // Polls every 10 ms, with no timeout, until the request client reports no calls running.
        while (requests().runningCallsCount() > 0) {
            Thread.sleep(10);
        }
    }

    /** Taps the view with the given id, then builds the activity that tap started. */
    private static <T extends Activity> T next(Activity from, Class<T> type, int id) {
        click(from, id);
        return next(from, type);
    }

    /** A link to the app's deep-link path "/openApp" (SplashUIActivity) with the given query. */
    private static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.signing.example/openApp?" + query))
                .addCategory(Intent.CATEGORY_BROWSABLE);
    }

    private static SplashUIActivity open(Intent intent) {
        // Resolving first checks that the manifest routes the intent to the splash. The explicit
        // class is then set so that the activity receives this same intent.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(SplashUIActivity.class.getName(), info.activityInfo.name);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return Robolectric.buildActivity(SplashUIActivity.class, intent).setup().get();
    }

    private static int headWidth(Activity activity) {
        BitmapDrawable head = (BitmapDrawable) activity.<ImageView>findViewById(R.id.iv_user_info_head).getDrawable();
        // Returns 0 when the view shows no drawable yet, so waitFor keeps polling.
        return head == null ? 0 : head.getBitmap().getWidth();
    }

    private static void assertToastOnSubmit(Activity activity, int button, String message) {
        // Clearing earlier toasts stops a stale message from passing the check.
        ShadowToast.reset();
        click(activity, button);
        assertEquals(message, lastToast());
    }

    /** The text of the QR code an ImageView shows, read back with ZXing. */
    private static String qrText(Activity activity, int id) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) activity.<ImageView>findViewById(id).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The ARGB pixels feed ZXing's luminance source. decode throws NotFoundException when no
        // code is found, which fails the test.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}

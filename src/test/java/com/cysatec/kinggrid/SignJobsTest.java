package com.cysatec.kinggrid;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cysatec.kinggrid.UI.ContractDetailActivity;
import com.cysatec.kinggrid.UI.CreateContractActivity;
import com.cysatec.kinggrid.UI.MainActivity;
import com.cysatec.kinggrid.UI.MySignatureActivity;
import com.cysatec.kinggrid.UI.SignContractWebViewActivity;
import com.cysatec.kinggrid.db.dao.SignatureDao;
import com.cysatec.kinggrid.entity.SignatureBean;
import com.cysatec.kinggrid.sign.RevisionActivity;
import com.cysatec.kinggrid.utils.SpUtils;
import com.kinggrid.kinggridsign.KingGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 8: signing, refusing and checking in SignContractWebViewActivity, the handwriting pad and
 * MySignatureActivity. The web view runs no JavaScript here, so the tests do the sign page's part:
 * they read the page the server serves and call the tosign bridge as its script does.
 */
public class SignJobsTest extends AppTest {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** The checker the template "采购合同（需审核）" names (stubs/server/templates.json). */
    private static final String CHECKER = "13900000009";
    private static final String CHECKER_NAME = "审核员";
    private static boolean checkerRegistered;

    // ------------------------------------------------------------------ jobs

    @Test
    public void signOnTheSignPageMarksTheSignerSignedAndOpensTheDetail() throws Exception {
        MainActivity main = signedInHome();
        SignContractWebViewActivity page = launchContract(main, "劳动合同");
        assertEquals(str(R.string.contract_sign_title), text(page, R.id.tv_title));

        ContractDetailActivity detail = signOnPage(page, R.id.pen_color_red, R.id.pen_width_6);

        assertEquals(str(R.string.sign_success), lastToast());
        assertEquals(Color.argb(255, 255, 0, 0), (int) SpUtils.getValue("penColor", 0));
        assertEquals(10f, SpUtils.getValue("penSize", 0f), 0f);
        waitFor(() -> signerState(detail, "张三") != null);
        assertEquals("已签署", signerState(detail, "张三"));
    }

    @Test
    public void refusingFromTheMoreMenuTakesAReasonOfOneTo200CharactersAndShowsTheContractRefused() throws Exception {
        MainActivity main = signedInHome();
        SignContractWebViewActivity page = launchContract(main, "劳动合同");

        click(page, R.id.iv_more);
        tapInPopup(R.id.tv_contract_refuse);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView reason = dialog.findViewById(R.id.et_reason);
        reason.setText(repeat('长', 201));
        dialog.findViewById(R.id.btn_contract_refuse).performClick();
        assertEquals(str(R.string.refuse_reason_to_long), lastToast());
        assertTrue(dialog.isShowing());
        reason.setText("");
        dialog.findViewById(R.id.btn_contract_refuse).performClick();
        assertTrue(dialog.isShowing());
        reason.setText(repeat('长', 200));
        dialog.findViewById(R.id.btn_contract_refuse).performClick();
        waitFor(page::isFinishing);

        assertEquals(str(R.string.refuse_sign_success), lastToast());
        ContractDetailActivity detail = next(page, ContractDetailActivity.class);
        waitFor(() -> signerState(detail, "张三") != null);
        assertEquals("已拒绝", signerState(detail, "张三"));
        assertEquals(str(R.string.contract_check), text(detail, R.id.btn_contract_sign));
    }

    @Test
    public void theCheckerApprovesTheSignedContract() throws Exception {
        SignContractWebViewActivity check = checkPageOfSignedContract();

        click(check, R.id.iv_more);
        tapInPopup(R.id.tv_contract_agree);
        waitFor(check::isFinishing);

        assertEquals(str(R.string.pass_success), lastToast());
        ContractDetailActivity detail = next(check, ContractDetailActivity.class);
        waitFor(() -> signerState(detail, CHECKER_NAME) != null);
        assertEquals("已审核", signerState(detail, CHECKER_NAME));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_contract_share).getVisibility());
    }

    @Test
    public void theCheckerRejectsWithAReason() throws Exception {
        SignContractWebViewActivity check = checkPageOfSignedContract();

        click(check, R.id.iv_more);
        tapInPopup(R.id.tv_contract_disagree);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.et_reason)).setText("价格不符");
        dialog.findViewById(R.id.btn_contract_refuse).performClick();
        waitFor(check::isFinishing);

        assertEquals(str(R.string.refuse_sign_success), lastToast());
        ContractDetailActivity detail = next(check, ContractDetailActivity.class);
        waitFor(() -> signerState(detail, CHECKER_NAME) != null);
        assertEquals("已拒绝", signerState(detail, CHECKER_NAME));
    }

    @Test
    public void thePageTogglesFullScreenAndHidesTheMenuForItsFaceCheck() throws Exception {
        MainActivity main = signedInHome();
        SignContractWebViewActivity page = launchContract(main, "劳动合同");
        String html = get(loadedUrl(page.findViewById(R.id.webview)));
        SignContractWebViewActivity.WebAppInterface tosign = bridge(page);
        View title = page.findViewById(R.id.rl_title);

        assertTrue(html.contains("tosign.hiddenStatus()"));
        tosign.hiddenStatus();
        idle();
        assertEquals(View.GONE, title.getVisibility());
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        assertTrue(html.contains("tosign.showStatus()"));
        tosign.showStatus();
        idle();
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(0, page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        assertTrue(html.contains("tosign.signHandler('startFaceCheck')"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_more).getVisibility());
        tosign.signHandler("startFaceCheck");
        idle();
        assertEquals(View.GONE, page.findViewById(R.id.iv_more).getVisibility());

        // The face check's video input: the camera app records, the page gets the video.
        assertTrue(html.contains("accept=\"video/*\""));
        WebView web = page.findViewById(R.id.webview);
        List<Uri> chosen = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen.addAll(Arrays.asList(uris)), new VideoChooser());
        Intent record = shadowOf(page).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
        Uri video = Uri.fromFile(new File(page.getCacheDir(), "face.mp4"));
        shadowOf(page).receiveResult(record, Activity.RESULT_OK, new Intent().setData(video));
        assertEquals(Arrays.asList(video), chosen);
    }

    @Test
    public void mySignaturesDrawUploadSetDefaultAndDelete() throws Exception {
        MySignatureActivity screen = mySignatures(signedInHome());

        // Draw one on the pad.
        click(screen, R.id.iv_add);
        tapInPopup(R.id.ll_hand_upload);
        RevisionActivity pad = next(screen, RevisionActivity.class);
        draw(pad);
        click(pad, R.id.iv_check);
        answer(screen, pad);
        waitFor(() -> signatureCount(screen) == 1);

        // Upload a picture from the gallery.
        click(screen, R.id.iv_add);
        tapInPopup(R.id.ll_upload_signature);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(new File(screen.getCacheDir(), "upload.png"), 120, 60))));
        waitFor(() -> signatureCount(screen) == 2);

        // The list and the cache hold what the server has: the first one is the default.
        assertEquals(2, new SignatureDao(screen).queryAll().size());
        assertEquals("Y", defaultOf(screen, 0));
        assertEquals("N", defaultOf(screen, 1));

        // Set the second one as default: only one stays default, on the server too.
        signatureRow(screen, 1).findViewById(R.id.iv_default_signature).performClick();
        waitFor(() -> "Y".equals(cachedDefault(screen, 1)));
        assertEquals("N", cachedDefault(screen, 0));
        assertTrue(((RadioButton) signatureRow(screen, 1).findViewById(R.id.iv_default_signature)).isChecked());
        assertFalse(((RadioButton) signatureRow(screen, 0).findViewById(R.id.iv_default_signature)).isChecked());

        // Delete the first one after the confirm dialog.
        signatureRow(screen, 0).findViewById(R.id.iv_delete).performClick();
        idle();
        assertEquals(str(R.string.confirm_delete_signature), text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)));
        confirmDialog();
        waitFor(() -> signatureCount(screen) == 1);
        assertEquals(1, new SignatureDao(screen).queryAll().size());
        assertEquals("Y", defaultOf(screen, 0));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void thePadRefusesAnEmptySignatureClearEmptiesItAndItKeepsThePenLastChosen() {
        RevisionActivity pad = Robolectric.buildActivity(RevisionActivity.class).setup().get();

        click(pad, R.id.iv_check);
        assertEquals(str(R.string.signature_not_empty), lastToast());
        assertFalse(pad.isFinishing());

        draw(pad);
        click(pad, R.id.iv_clear);
        ShadowToast.reset();
        click(pad, R.id.iv_check);
        assertEquals(str(R.string.signature_not_empty), lastToast());
        assertFalse(pad.isFinishing());

        click(pad, R.id.pen_color_blue);
        click(pad, R.id.pen_width_8);

        RevisionActivity again = Robolectric.buildActivity(RevisionActivity.class).setup().get();
        assertEquals(Color.argb(255, 60, 146, 239), (int) SpUtils.getValue("penColor", 0));
        assertEquals(16f, SpUtils.getValue("penSize", 0f), 0f);
        assertEquals(R.drawable.red_stroke_bg, shadowOf(again.findViewById(R.id.pen_color_blue).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.red_stroke_bg, shadowOf(again.findViewById(R.id.pen_width_8).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.blue_circel_10, shadowOf(((android.widget.ImageView) again.findViewById(R.id.pen_width_10)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anAnswerOtherThanSignedShowsTheFailureAndStays() throws Exception {
        MainActivity main = signedInHome();
        SignContractWebViewActivity page = launchContract(main, "劳动合同");
        SignContractWebViewActivity.WebAppInterface tosign = bridge(page);

        // The page posts an empty image: the server answers code 0.
        tosign.successSignCall(post(doSignUrl(page), "t=" + ticket(page) + "&sign_image="));
        idle();
        assertEquals(str(R.string.sms_code_fail), lastToast());
        assertFalse(page.isFinishing());

        SpUtils.putValue("openLivenessSign", true);
        tosign.successSignCall("{\"code\":0,\"msg\":\"x\"}");
        assertEquals(str(R.string.sign_error_tips), lastToast());

        tosign.successSignCall("not json");
        assertEquals("JSON解析失败", lastToast());
        assertFalse(page.isFinishing());
    }

    @Test
    public void handWritingWithoutStorageAsksAndADenialOffersTheSettings() throws Exception {
        MainActivity main = signedInHome();
        SignContractWebViewActivity page = launchContract(main, "劳动合同");
        deny(STORAGE);

        bridge(page).handWrite();
        assertEquals(12, shadowOf(page).getLastRequestedPermission().requestCode);
        answerPermissions(page, false);
        assertEquals(str(R.string.no_read_sd_card_permission), text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)));
        confirmDialog();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());

        bridge(page).handWrite();
        answerPermissions(page, true);
        next(page, RevisionActivity.class);
    }

    @Test
    public void afterTheStorageGrantUploadOpensTheGalleryAndDrawOpensThePad() throws Exception {
        MainActivity main = signedInHome();

        MySignatureActivity upload = mySignatures(main);
        grantWhenAsked(upload, R.id.ll_upload_signature);
        assertEquals(Intent.ACTION_PICK, shadowOf(upload).getNextStartedActivity().getAction());

        MySignatureActivity draw = mySignatures(main);
        grantWhenAsked(draw, R.id.ll_hand_upload);
        next(draw, RevisionActivity.class);
    }

    /** The signature list's request fails after the user has left the screen: the failure is dropped. */
    @Test
    public void aSignatureListFailingAfterTheScreenClosedIsDropped() {
        failInTransport(() -> Robolectric.buildActivity(MySignatureActivity.class).setup().pause().stop().destroy());
        awaitAnswers();
    }

    @Test
    public void anInterruptedStorageRequestOpensNeitherGalleryNorPad() throws Exception {
        MySignatureActivity screen = mySignatures(signedInHome());
        deny(STORAGE);
        click(screen, R.id.iv_add);
        tapInPopup(R.id.ll_upload_signature);
        // The system answers an interrupted question with no permissions and no results.
        unanswered(screen);
        assertEquals(str(R.string.no_read_sd_card_permission), text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ helpers

    /** A new user signs in; then the app is started again and opens MainActivity for the session. */
    private static MainActivity signedInHome() throws Exception {
        signIn();
        return home();
    }

    /**
     * Launches a contract from the named template through the home tab's launch menu, with the
     * originator as its only chosen signer; returns the sign page the app then opens.
     */
    private static SignContractWebViewActivity launchContract(MainActivity main, String template) {
        certify(main);
        CreateContractActivity create = templateDraft(templates(main), template);
        click(create, R.id.btn_confirm);
        confirmDialog();
        waitFor(create::isFinishing);
        return next(create, SignContractWebViewActivity.class);
    }

    /**
     * Signs on the sign page as its script does: the page's button calls tosign.handWrite(), the
     * user picks a pen and draws on the pad, and the page posts the image the app hands to
     * handWriteCallback and passes the answer to tosign.successSignCall. Returns the detail opened.
     */
    private static ContractDetailActivity signOnPage(SignContractWebViewActivity page, int colorId, int sizeId) throws Exception {
        assertTrue(get(loadedUrl(page.findViewById(R.id.webview))).contains("tosign.handWrite()"));
        bridge(page).handWrite();
        RevisionActivity pad = next(page, RevisionActivity.class);
        click(pad, colorId);
        click(pad, sizeId);
        draw(pad);
        click(pad, R.id.iv_check);
        assertEquals(15, shadowOf(pad).getResultCode());
        answer(page, pad);

        String call = loadedUrl(page.findViewById(R.id.webview));
        assertTrue(call, call.startsWith("javascript:handWriteCallback('"));
        String b64 = call.substring("javascript:handWriteCallback('".length(), call.length() - 2);
        byte[] png = java.nio.file.Files.readAllBytes(new File(shadowOf(pad).getResultIntent().getStringExtra("RevisionImage")).toPath());
        assertEquals(java.util.Base64.getEncoder().encodeToString(png), b64);
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
        bridge(page).successSignCall(post(doSignUrl(page), "t=" + ticket(page) + "&sign_image=" + URLEncoder.encode(b64, "UTF-8")));
        idle();
        assertTrue(page.isFinishing());
        return next(page, ContractDetailActivity.class);
    }

    /**
     * A template contract with a checker, launched and signed by a new user; then the checker logs
     * in and opens it from the home tab's list. Returns the check page (state 6).
     */
    private static SignContractWebViewActivity checkPageOfSignedContract() throws Exception {
        if (!checkerRegistered) {
            register(CHECKER, CHECKER_NAME, PASSWORD);
            checkerRegistered = true;
        }
        MainActivity main = signedInHome();
        String subject = "采购合同（需审核）";
        SignContractWebViewActivity page = launchContract(main, subject);
        signOnPage(page, R.id.pen_color_black, R.id.pen_width_10);

        MainActivity checkerHome = logIn(CHECKER);
        certify(checkerHome);
        RecyclerView list = checkerHome.findViewById(R.id.rv_list);
        waitFor(() -> row(list, R.id.file_name, subject) != null);
        row(list, R.id.file_name, subject).findViewById(R.id.ll).performClick();
        idle();
        SignContractWebViewActivity check = next(checkerHome, SignContractWebViewActivity.class);
        assertEquals(str(R.string.contract_check_title), text(check, R.id.tv_title));
        return check;
    }

    /** The "me" tab's "my signatures" entry. */
    private static MySignatureActivity mySignatures(MainActivity main) {
        tab(main, 2);
        click(main, R.id.rl_my_sign);
        MySignatureActivity screen = next(main, MySignatureActivity.class);
        waitFor(() -> screen.findViewById(R.id.pb_loading_signature).getVisibility() != View.VISIBLE);
        return screen;
    }

    /** The file chooser request of the page's face check input (accept="video/*"). */
    private static class VideoChooser extends WebChromeClient.FileChooserParams {
        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[]{"video/*"};
        }

        @Override
        public boolean isCaptureEnabled() {
            return true;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            return null;
        }
    }

    private static void draw(RevisionActivity pad) {
        KingGridView view = pad.findViewById(R.id.writing_canvas);
        assertTrue(view.getWidth() > 200 && view.getHeight() > 100);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 80, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 180, 50, 0));
    }

    private static SignContractWebViewActivity.WebAppInterface bridge(SignContractWebViewActivity page) {
        return (SignContractWebViewActivity.WebAppInterface) shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("tosign");
    }

    /** The page's ticket, which its script posts back with the signature. */
    private static String ticket(SignContractWebViewActivity page) {
        String url = page.getIntent().getStringExtra("web_url");
        return url.substring(url.indexOf("t=") + 2);
    }

    /** Where the page's script posts the signature. */
    private static String doSignUrl(SignContractWebViewActivity page) {
        String url = page.getIntent().getStringExtra("web_url");
        return url.substring(0, url.indexOf("/mapi/")) + "/mapi/page/doSign";
    }

    /** Taps the "+" menu's entry without storage access and allows it when the screen asks. */
    private static void grantWhenAsked(MySignatureActivity screen, int entry) {
        deny(STORAGE);
        click(screen, R.id.iv_add);
        tapInPopup(entry);
        answerPermissions(screen, true);
    }

    private static int signatureCount(MySignatureActivity screen) {
        return screen.<RecyclerView>findViewById(R.id.rv_signature).getAdapter().getItemCount();
    }

    private static View signatureRow(MySignatureActivity screen, int position) {
        idle();
        return screen.<RecyclerView>findViewById(R.id.rv_signature).getChildAt(position);
    }

    private static String defaultOf(MySignatureActivity screen, int position) {
        return ((RadioButton) signatureRow(screen, position).findViewById(R.id.iv_default_signature)).isChecked() ? "Y" : "N";
    }

    private static String cachedDefault(MySignatureActivity screen, int position) {
        List<SignatureBean> cached = new SignatureDao(screen).queryAll();
        return cached.size() > position ? cached.get(position).getIsDefault() : null;
    }

    private static String repeat(char c, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(c);
        }
        return b.toString();
    }
}

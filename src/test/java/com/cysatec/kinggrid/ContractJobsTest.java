/*
 * Drives the app end to end under Robolectric: it creates users and contracts on the server
 * through the app's own models and the HTTP helpers of AppTest, then opens the home screen and
 * checks the three tabs, the contract detail, cancelling, sharing and the QR scanner by clicking
 * views. Requests finish asynchronously, so each check waits with waitFor until the screen shows
 * the expected state. Order matters: the users must exist and the right one must be logged in
 * before send or signAsCurrent runs, because both act for the current session. send records each
 * new contract's id in ids so list rows can be matched to ids. The helpers lay out the
 * RecyclerView before reading it, so what they return is what is on screen.
 */
package com.cysatec.kinggrid;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysatec.kinggrid.UI.AboutSignature;
import com.cysatec.kinggrid.UI.ContractDetailActivity;
import com.cysatec.kinggrid.UI.GeneralContactActivity;
import com.cysatec.kinggrid.UI.LoginPCActivity;
import com.cysatec.kinggrid.UI.MainActivity;
import com.cysatec.kinggrid.UI.MySignatureActivity;
import com.cysatec.kinggrid.UI.SettingActivity;
import com.cysatec.kinggrid.UI.SignContractWebViewActivity;
import com.cysatec.kinggrid.UI.UserFeedbackActivity;
import com.cysatec.kinggrid.UI.UserInfoActivity;
import com.cysatec.kinggrid.UI.adapter.baseLoadMore.CommonLoadMoreView;
import com.cysatec.kinggrid.camera.QRScannerActivity;
import com.cysatec.kinggrid.entity.ContractCreateEntity;
import com.cysatec.kinggrid.entity.ContractListBean;
import com.cysatec.kinggrid.model.ContractCreateModel;
import com.cysatec.kinggrid.model.DocModel;
import com.cysatec.kinggrid.model.UserInfoModel;
import com.cysatec.kinggrid.utils.AppPaths;
import com.cysatec.kinggrid.utils.QrCodeUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 6: the contract lists of the three tabs, the contract detail, cancelling, sharing the
 * contract's file and the home tab's QR scanner, from the app's start against the replacement server.
 */
public class ContractJobsTest extends AppTest {

    /** 张三, who sends the contracts, and 李四, the other signer. */
    private String sender;
    /**
     * Both hold the phone numbers that register returns. They stay null until twoUsers runs, and
     * send puts both into the signers list, so any test that sends must call twoUsers first.
     */
    private String receiver;

    // ------------------------------------------------------------------ jobs

    @Test
    public void homeTabListsRecentContractsAndPagesOn() throws Exception {
        // Eleven contracts make one full page of ten rows plus one row left over for the second
        // page.
        elevenContracts();
        MainActivity main = home();
        RecyclerView list = main.findViewById(R.id.rv_list);
        // retryNextPage returns only after the second page has arrived. The rest of the test
        // relies on that.
        retryNextPage(list);
        // Only 采购01 to 采购08 wait for the logged-in sender. 租赁A waits for the receiver, and 租赁B and
        // 租赁C are finished or cancelled, so the count is 8.
        assertEquals("8", text(main, R.id.tv_wait_me_num));
        // The first page is ordered newest first. Its tenth row is 采购02, so the oldest contract,
        // 采购01, can only come from the page that the retry loaded (checked below).
        assertEquals(Arrays.asList("租赁C", "租赁B", "租赁A", "采购08", "采购07", "采购06", "采购05", "采购04", "采购03", "采购02"),
                subjects(list).subList(0, 10));
        // A state 1 row names the other signer and offers the sign button rather than a view
        // button.
        View toSign = row(list, "采购08");
        assertEquals(String.format(str(R.string.doc_item_name), "李四"), text(toSign, R.id.tv_receiver));
        assertEquals(str(R.string.contract_sign), text(toSign, R.id.tv_sign));
        assertEquals("已完成", text(row(list, "租赁B"), R.id.tv_sign_state));
        assertEquals("采购01", subjects(list).get(10));

        // pull to refresh: page 1 again, with a contract launched meanwhile on top
        send("新合同", "");
        // The listener is a private field of SwipeRefreshLayout. Reading it by reflection fires
        // the same callback a swipe would, without a touch gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(main.findViewById(R.id.swipeRefresh), "mListener").onRefresh();
        // The refresh reloads page 1 from the server, so the contract sent just before it appears
        // on top and the count rises to 9.
        waitFor(() -> "新合同".equals(subjects(list).get(0)));
        assertEquals("9", text(main, R.id.tv_wait_me_num));

        // a row opens the detail; its button signs at state 1 and views the detail otherwise
        row(list, "租赁A").findViewById(R.id.rl_item).performClick();
        // The row passes its ContractListBean as the "ContractDetail" extra, and its id must be
        // the one recorded for that subject.
        assertEquals(ids.get("租赁A"), next(main, ContractDetailActivity.class).getIntent()
                .<com.cysatec.kinggrid.entity.ContractListBean>getParcelableExtra("ContractDetail").getContractId());
        // On a completed contract, the row button opens the detail, not the sign page.
        row(list, "租赁B").findViewById(R.id.ll).performClick();
        next(main, ContractDetailActivity.class);
        // On a state 1 row, the button starts the sign web page with sort 1, the contract id and a
        // tokenised sign URL.
        row(list, "采购08").findViewById(R.id.ll).performClick();
        Intent sign = shadowOf(main).getNextStartedActivity();
        assertEquals(SignContractWebViewActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals(1, sign.getIntExtra("signWebSort", 0));
        assertEquals(ids.get("采购08"), sign.getStringExtra("signContractId"));
        // signAsCurrent depends on this same "t=" form of the sign URL.
        assertTrue(sign.getStringExtra("web_url").startsWith(str(R.string.base_url) + "mapi/page/sign?t="));
    }

    @Test
    public void documentsTabFiltersSearchesAndPages() throws Exception {
        elevenContracts();
        MainActivity main = home();
        // Index 1 is the documents tab, which uses its own RecyclerView (recycler) rather than the
        // home list (rv_list).
        tab(main, 1);
        RecyclerView list = main.findViewById(R.id.recycler);
        retryNextPage(list);

        // The search matches subjects, so only the three 租赁 contracts remain, newest first.
        search(main, R.id.et_search, "租赁");
        waitFor(() -> subjects(list).equals(Arrays.asList("租赁C", "租赁B", "租赁A")));
        search(main, R.id.et_search, "没有这个");
        // An empty result still leaves one child without a file_name. The check needs both
        // conditions so it does not pass while the old rows are still being removed.
        waitFor(() -> subjects(list).isEmpty() && list.getChildCount() == 1);

        // The to-me filter shows exactly the eight state 1 contracts. Choosing a filter also
        // clears the search box and relabels rb_2, as the next two lines check.
        filter(main, R.id.ll_to_me);
        waitFor(() -> subjects(list).equals(Arrays.asList("采购08", "采购07", "采购06", "采购05", "采购04", "采购03", "采购02", "采购01")));
        assertEquals(str(R.string.doc_to_me_sign), text(main, R.id.rb_2));
        assertEquals("", text(main, R.id.et_search));
        // The other filter shows 租赁A, which the sender signed and which waits only for the
        // receiver. The complete filter shows 租赁B, and the cancelled filter shows 租赁C.
        filter(main, R.id.ll_other);
        waitFor(() -> subjects(list).equals(Collections.singletonList("租赁A")));
        filter(main, R.id.ll_complete);
        waitFor(() -> subjects(list).equals(Collections.singletonList("租赁B")));
        filter(main, R.id.ll_canceled);
        waitFor(() -> subjects(list).equals(Collections.singletonList("租赁C")));
        assertEquals(str(R.string.contract_canceled), text(main, R.id.rb_2));
    }

    @Test
    public void meTabShowsTheUserAndOpensItsScreens() throws Exception {
        // A fresh user who is never certified, so the me tab must show the unauthenticated label.
        String phone = register("王五", PASSWORD);
        logIn(phone);
        // The avatar is uploaded before the home screen opens, so the me tab loads it from the
        // server. The 48 pixel width checked below tells it apart from any default image.
        File avatar = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png"), 48, 48);
        assertEquals(0, new UserInfoModel().uploadUserHead(avatar.getPath()).execute().body().get("result_code").getAsInt());
        MainActivity main = home();
        tab(main, 2);
        // Index 2 shows the me page and hides both contract lists.
        assertTrue(visible(main, R.id.tv_user_name) && !visible(main, R.id.rv_list) && !visible(main, R.id.recycler));
        waitFor(() -> "王五".equals(text(main, R.id.tv_user_name)));
        assertEquals(phone, text(main, R.id.tv_user_phone));
        assertEquals(str(R.string.unauthentication), text(main, R.id.tv_authentication));
        waitFor(() -> ((BitmapDrawable) main.<android.widget.ImageView>findViewById(R.id.iv_user_head).getDrawable()).getBitmap().getWidth() == 48);

        // Each row id maps to the screen it must start. getNextStartedActivity consumes the
        // started intent, so each loop pass sees only its own start, and the HashMap's order does
        // not matter.
        Map<Integer, Class<?>> entries = new HashMap<>();
        entries.put(R.id.rl_user_info, UserInfoActivity.class);
        entries.put(R.id.rl_my_sign, MySignatureActivity.class);
        entries.put(R.id.rl_setting, SettingActivity.class);
        entries.put(R.id.rl_user_feedback, UserFeedbackActivity.class);
        entries.put(R.id.rl_general_contact, GeneralContactActivity.class);
        entries.put(R.id.rl_about_signature, AboutSignature.class);
        for (Map.Entry<Integer, Class<?>> entry : entries.entrySet()) {
            click(main, entry.getKey());
            assertEquals(entry.getValue().getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        tab(main, 0);
        assertTrue(visible(main, R.id.rv_list) && !visible(main, R.id.tv_user_name));
        tab(main, 1);
        // The list hides while its first page loads.
        waitFor(() -> visible(main, R.id.recycler));
        // Checked only after the wait, because the documents list is hidden until its first page
        // is in.
        assertFalse(visible(main, R.id.rv_list));
    }

    @Test
    public void detailShowsPartiesQrCodeAndTheViewersButton() throws Exception {
        twoUsers();
        String id = send("租赁合同", "请于本周内签署");
        ContractDetailActivity detail = openFromHome("租赁合同");
        assertEquals("租赁合同", text(detail, R.id.tv_contract_theme));
        // The time must have the form yyyy-MM-dd HH:mm:ss, for example 2000-01-02 03:04:05.
        assertTrue(text(detail, R.id.tv_contract_time).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals("待签署", signerState(detail, "张三"));
        assertEquals("待他人签署", signerState(detail, "李四"));
        // The sender can cancel while the contract is unsigned. Share stays hidden until the
        // contract is complete.
        assertTrue(visible(detail, R.id.btn_contract_cancel) && !visible(detail, R.id.btn_contract_share));
        assertEquals(str(R.string.contract_sign), text(detail, R.id.btn_contract_sign));
        // The detail writes its QR image to the photo directory. Decoding that file must give back
        // the share link for this contract's id.
        assertEquals(QrCodeUtils.getContractShareUrl(id), decode(new File(AppPaths.getDirPhotoPath(), "ContractQRCode.png")));

        click(detail, R.id.iv_message);
        PopupWindow message = latestPopup();
        // The popup puts the sender's name in front of the message text given to send.
        assertEquals("文档发起人张三的消息:\n\n请于本周内签署", text(message.getContentView(), R.id.tv_message));
        message.dismiss();

        click(detail, R.id.btn_contract_sign);
        Intent sign = shadowOf(detail).getNextStartedActivity();
        assertEquals(SignContractWebViewActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals(id, sign.getStringExtra("signContractId"));

        // The receiver sees the same contract without the cancel button, and the sign button reads
        // as a view button.
        logIn(receiver);
        ContractDetailActivity theirs = openFromHome("租赁合同");
        assertFalse(visible(theirs, R.id.btn_contract_cancel));
        assertEquals(str(R.string.contract_check), text(theirs, R.id.btn_contract_sign));
    }

    @Test
    public void senderCancelsAContract() throws Exception {
        twoUsers();
        send("租赁合同", "");
        // The controller is kept so that the home screen can be paused and stopped while the
        // detail is in front, and restarted later as a real back navigation would.
        ActivityController<MainActivity> home = homeScreen();
        RecyclerView list = home.get().findViewById(R.id.rv_list);
        waitFor(() -> row(list, "租赁合同") != null);
        row(list, "租赁合同").findViewById(R.id.rl_item).performClick();
        ContractDetailActivity detail = next(home.get(), ContractDetailActivity.class);
        home.pause().stop();
        waitFor(() -> "待签署".equals(signerState(detail, "张三")));

        click(detail, R.id.btn_contract_cancel);
        // Cancelling asks for confirmation first. Nothing is sent until the dialog is confirmed.
        confirmDialog();
        // Every signer's state shows cancelled. The cancel button then becomes a label that cannot
        // be clicked.
        waitFor(() -> "已作废".equals(signerState(detail, "李四")));
        assertEquals(str(R.string.contract_canceled), text(detail, R.id.btn_contract_cancel));
        assertFalse(detail.findViewById(R.id.btn_contract_cancel).isClickable());
        assertEquals(str(R.string.contract_check), text(detail, R.id.btn_contract_sign));

        click(detail, R.id.iv_back);
        assertTrue(detail.isFinishing());
        // After restart and resume, the list shows the cancelled state, and the row's sign button
        // is hidden.
        home.restart().resume();
        waitFor(() -> "已作废".equals(text(row(list, "租赁合同"), R.id.tv_sign_state)));
        assertFalse(row(list, "租赁合同").findViewById(R.id.tv_sign).isShown());
    }

    @Test
    public void completedContractIsDownloadedOnceAndShared() throws Exception {
        twoUsers();
        String id = send("租赁合同", "");
        // The sender signs and then the receiver signs, so the contract is complete and the
        // sender's detail offers share.
        signAsCurrent(id);
        logIn(receiver);
        signAsCurrent(id);
        logIn(sender);
        ContractDetailActivity detail = openFromHome("租赁合同");
        assertTrue(visible(detail, R.id.btn_contract_share));

        detail.findViewById(R.id.btn_contract_share).performClick();
        // The first share shows the loading bar while the file downloads. The chooser starts only
        // when the download is done.
        assertTrue(visible(detail, R.id.ll_loading_file));
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Uri shared = sharedFile(shadowOf(detail).getNextStartedActivity());
        assertFalse(visible(detail, R.id.ll_loading_file));
        // The download is saved under the file directory, in a folder named after the contract id,
        // as test.pdf.
        File saved = new File(AppPaths.getDirFilePath() + "/" + id, "test.pdf");
        // ISO-8859-1 maps each byte to one character, so the PDF header can be compared as text.
        assertTrue(new String(java.nio.file.Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        // The content URI from the file provider must report the same name and size as the saved
        // file.
        try (android.database.Cursor file = detail.getContentResolver().query(shared, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("test.pdf", file.getString(file.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)));
            assertEquals(saved.length(), file.getLong(file.getColumnIndex(android.provider.OpenableColumns.SIZE)));
        }

        // the second share needs no download: the chooser opens at once with the saved file
        click(detail, R.id.btn_contract_share);
        assertEquals(shared, sharedFile(shadowOf(detail).getNextStartedActivity()));
    }

    @Test
    public void scannerOpensContractsAndConfirmsOrCancelsPcLogins() throws Exception {
        twoUsers();
        String id = send("租赁合同", "");
        // With the camera denied, the first tap on the scanner must ask for it.
        deny(Manifest.permission.CAMERA);
        MainActivity main = home();

        // the camera is asked for first; once allowed, the scanner opens
        click(main, R.id.iv_scanner);
        // answerPermissions returns the permissions that were requested, and that must be exactly
        // the camera.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, answerPermissions(main, true));
        QRScannerActivity scanner = next(main, QRScannerActivity.class);
        showToCamera(QrCodeUtils.getContractShareUrl(id));
        // A contract link closes the scanner and opens that contract's detail.
        assertTrue(scanner.isFinishing());
        ContractDetailActivity detail = next(scanner, ContractDetailActivity.class);
        waitFor(() -> "租赁合同".equals(text(detail, R.id.tv_contract_theme)));

        // a PC shows the server's login code; the phone scans it and confirms, then cancels another
        String code = pcLoginCode();
        LoginPCActivity pc = next(scan(main, code), LoginPCActivity.class);
        // Scanning alone moves the PC session to scanned. Only the confirm button moves it to
        // confirmed, and it also reports the sender's name.
        waitFor(() -> pcStatus(code).contains("scanned"));
        click(pc, R.id.tv_login);
        assertTrue(pc.isFinishing());
        waitFor(() -> pcStatus(code).contains("confirmed") && pcStatus(code).contains("张三"));

        String other = pcLoginCode();
        LoginPCActivity cancel = next(scan(main, other), LoginPCActivity.class);
        waitFor(() -> pcStatus(other).contains("scanned"));
        click(cancel, R.id.tv_cancel_login);
        assertTrue(cancel.isFinishing());
        // The cancel button closes the screen and moves the second session to cancelled,
        // separately from the first code.
        waitFor(() -> pcStatus(other).contains("cancelled"));
    }

    // ------------------------------------------------------------------ rules and error paths

    /** The launch menu's permission answer reaches the home tab: denied offers the settings, granted opens the menu. */
    @Test
    public void launchMenuFollowsThePermissionAnswer() throws Exception {
        signIn();
        deny(Manifest.permission.CAMERA);
        MainActivity main = home();
        click(main, R.id.ll_contract_launch);
        // A denial opens a dialog. Confirming it opens the app's settings through a package: URI.
        answerPermissions(main, false);
        assertEquals(str(R.string.no_permission), text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)));
        confirmDialog();
        assertEquals(Uri.parse("package:" + main.getPackageName()), shadowOf(main).getNextStartedActivity().getData());

        // a request the system drops answers with no results at all: taken as denied
        click(main, R.id.ll_contract_launch);
        // An answer with empty results must be treated like a denial and show the same dialog.
        unanswered(main);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        confirmDialog();

        click(main, R.id.ll_contract_launch);
        // Once permission is granted, the launch menu popup opens, and it includes the
        // use-a-template row.
        answerPermissions(main, true);
        PopupWindow menu = latestPopup();
        assertTrue(menu.isShowing());
        assertTrue(menu.getContentView().findViewById(R.id.tv_use_model) != null);
    }

    /** A scanned link of a contract the user is no party of, or of none, closes the detail with the server's message. */
    @Test
    public void detailOfAnotherUsersContractCloses() throws Exception {
        twoUsers();
        String id = send("租赁合同", "");
        // The third user is no party to the contract, so the server refuses the detail for them.
        logIn(register("赵六", PASSWORD));
        MainActivity main = home();
        // One real id and one id that does not exist. Each scan opens a detail that closes itself
        // and shows a toast.
        for (String link : new String[]{QrCodeUtils.getContractShareUrl(id), QrCodeUtils.getContractShareUrl("C999999")}) {
            QRScannerActivity scanner = scanner(main);
            showToCamera(link);
            ContractDetailActivity detail = next(scanner, ContractDetailActivity.class);
            waitFor(detail::isFinishing);
            // The expected toast depends on whether the link ends with the real id.
            assertEquals(link.endsWith(id) ? "无权查看该合同" : "合同不存在", lastToast());
        }
    }

    /** The detail's request fails after the user has left the screen: the failure is dropped. */
    @Test
    public void aDetailRequestFailingAfterTheScreenClosedIsDropped() {
        // The request fails only after the screen has been paused, stopped and destroyed. There is
        // no assertion, so the test fails only if delivering that failure throws.
        failInTransport(() -> Robolectric.buildActivity(ContractDetailActivity.class, detailOf("C1")).setup().pause().stop().destroy());
        awaitAnswers();
    }

    /** Share tapped before the detail is in: allowing storage then, or tapping after the load failed, shares nothing. */
    @Test
    public void shareWaitsForTheDetail() throws Exception {
        twoUsers();
        send("租赁合同", "");
        MainActivity main = home();
        RecyclerView list = main.findViewById(R.id.rv_list);
        waitFor(() -> row(list, "租赁合同") != null);
        // Storage is denied so that tapping share asks for it first. The grant then arrives while
        // the detail request is failing.
        deny(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<ContractDetailActivity> opened = new ArrayList<>();
        failInTransport(() -> {
            row(list, "租赁合同").findViewById(R.id.rl_item).performClick();
            opened.add(next(main, ContractDetailActivity.class));
            click(opened.get(0), R.id.btn_contract_share);
            answerPermissions(opened.get(0), true);
        });
        ContractDetailActivity detail = opened.get(0);
        // The spinner hides once the failed load has been handled, and the server failure is shown
        // as a toast.
        waitFor(() -> !visible(detail, R.id.pb_loading_detail));
        assertEquals("服务器响应失败", lastToast());

        // Tapping share again after the failure neither starts a download nor opens a chooser.
        click(detail, R.id.btn_contract_share);
        assertFalse(visible(detail, R.id.ll_loading_file));
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /** The detail shown again for another contract (singleTop) offers that one's cancel, after a cancelled one. */
    @Test
    public void detailOpenedAgainForAnotherContractShowsItsCancel() throws Exception {
        twoUsers();
        String open = send("采购合同", "");
        String cancelled = send("租赁合同", "");
        // The contract is cancelled through the model directly, so the detail opens already
        // cancelled.
        assertEquals(0, new DocModel().cancelContract(cancelled).execute().body().result_code);
        ActivityController<ContractDetailActivity> detail = Robolectric.buildActivity(ContractDetailActivity.class, detailOf(cancelled)).setup();
        waitFor(() -> "租赁合同".equals(text(detail.get(), R.id.tv_contract_theme)));
        assertEquals(str(R.string.contract_canceled), text(detail.get(), R.id.btn_contract_cancel));

        // newIntent reuses the same activity instance. It must reload for the new id and make the
        // cancel button clickable again.
        detail.pause().newIntent(detailOf(open)).resume();
        waitFor(() -> "采购合同".equals(text(detail.get(), R.id.tv_contract_theme)));
        assertTrue(visible(detail.get(), R.id.btn_contract_cancel));
        assertEquals(str(R.string.contract_cancel), text(detail.get(), R.id.btn_contract_cancel));
        assertTrue(detail.get().findViewById(R.id.btn_contract_cancel).isClickable());
    }

    // ------------------------------------------------------------------ helpers

    /** Subject to contract id of the contracts launched by this test. */
    private final Map<String, String> ids = new HashMap<>();

    /** Registers 李四 and 张三; 张三 logs in and is certified. */
    private void twoUsers() throws Exception {
        // Both users are registered before login. The sender logs in last, so the sender's session
        // is the one that is certified.
        receiver = register("李四", PASSWORD);
        sender = register("张三", PASSWORD);
        certify(logIn(sender));
    }

    /**
     * 张三 sends eleven contracts to himself and 李四, oldest first: 采购01 to 采购08 wait for him (1),
     * 租赁A he has signed (2), 租赁B both have signed (3), 租赁C he has cancelled (5). 张三 is logged in.
     */
    private void elevenContracts() throws Exception {
        twoUsers();
        // "采购0" plus i gives 采购01 to 采购08. The two-digit form holds only while i is below 10.
        for (int i = 1; i <= 8; i++) {
            send("采购0" + i, "");
        }
        // Only the sender signs 租赁A, so it is left waiting for the receiver.
        signAsCurrent(send("租赁A", ""));
        String done = send("租赁B", "");
        signAsCurrent(done);
        String cancelled = send("租赁C", "");
        // The sender cancels 租赁C, which puts it in the cancelled filter.
        assertEquals(0, new DocModel().cancelContract(cancelled).execute().body().result_code);
        // The receiver signs 租赁B to complete it. The sender then logs back in, so callers start as
        // the sender.
        logIn(receiver);
        signAsCurrent(done);
        logIn(sender);
    }

    /**
     * Sends (launches) a contract of one file from the logged-in user (first signer) to 李四 through the
     * app's ContractCreateModel, as CreateContractActivity does; returns its id.
     */
    private String send(String subject, String message) throws Exception {
        // The file is named after the subject. Sending the same subject twice overwrites the file,
        // and ids keeps the later id.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), subject + ".pdf");
        try (OutputStream out = new FileOutputStream(file)) {
            // Only a PDF header is written, which is enough for the upload and for the %PDF check
            // after a download.
            out.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        ContractCreateModel model = new ContractCreateModel();
        // The upload returns a draft whose contract id names the contract in createContract.
        ContractCreateEntity draft = model.uploadContractFile(Collections.singletonList(file.getPath())).execute().body();
        // The sender comes first and the receiver second, both with event_type 1. The sender's own
        // state is therefore "待签署".
        JSONArray signers = new JSONArray()
                .put(new JSONObject().put("mobile", sender).put("event_type", 1))
                .put(new JSONObject().put("mobile", receiver).put("event_type", 1));
        JSONObject contract = new JSONObject().put("contract_id", draft.getContractId()).put("sign_order", 1)
                .put("contract_subject", subject).put("contract_message", message).put("signers", signers);
        // A result_code of 0 means the server accepted the contract. Only then is the id recorded.
        assertEquals(0, model.createContract(contract.toString()).execute().body().result_code);
        ids.put(subject, draft.getContractId());
        return draft.getContractId();
    }

    /** Signs the contract as the logged-in user, as its sign page posts the handwritten signature. */
    private static void signAsCurrent(String contractId) throws Exception {
        // The token is everything after the first "t=". For example, ".../sign?t=abc" gives
        // index+2 pointing at "abc". It is posted to doSign with a fixed image.
        String url = contract(contractId).getContractSignUrl();
        String answer = post(str(R.string.base_url) + "mapi/page/doSign", "t=" + url.substring(url.indexOf("t=") + 2) + "&sign_image=iVBORw0KGgo=");
        // The server's reply is used as the failure message, so a failed sign shows what came
        // back.
        assertTrue(answer, answer.contains("签署成功"));
    }

    /** MainActivity as the launcher opens it for the stored session, under the test's control. */
    private static ActivityController<MainActivity> homeScreen() throws Exception {
        // The splash screen decides where to go for the stored session. Building MainActivity from
        // the intent the splash started keeps its extras.
        Activity splash = launch();
        return Robolectric.buildActivity(MainActivity.class, started(splash, MainActivity.class)).setup();
    }

    /** The detail of the named contract, opened from its row on a new home screen and loaded. */
    private static ContractDetailActivity openFromHome(String subject) throws Exception {
        MainActivity main = home();
        RecyclerView list = main.findViewById(R.id.rv_list);
        waitFor(() -> row(list, subject) != null);
        row(list, subject).findViewById(R.id.rl_item).performClick();
        ContractDetailActivity detail = next(main, ContractDetailActivity.class);
        // Waiting for the spinner to hide means the detail's request has been answered.
        waitFor(() -> !visible(detail, R.id.pb_loading_detail));
        return detail;
    }

    /** The intent that opens the detail of a contract, as the scanner and the sign page make it. */
    private static Intent detailOf(String contractId) {
        // Only the id is set, which is enough for the detail to load the rest from the server.
        ContractListBean bean = new ContractListBean();
        bean.setContractId(contractId);
        return new Intent(RuntimeEnvironment.getApplication(), ContractDetailActivity.class).putExtra("ContractDetail", bean);
    }

    /** Footer of the list in view, then offline: Retry shows; online again, Retry brings the next page once. */
    private static void retryNextPage(RecyclerView list) {
        // 11 items means ten rows plus the load-more footer.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after going offline.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Going offline makes the footer's next-page load fail. Display child 1 is the retry view,
        // and a no-network toast is shown.
        waitFor(() -> footer(list).getDisplayChild() == 1);
        assertEquals(str(R.string.no_network), lastToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Child 1 of the footer is its retry view. Clicking it loads the next page.
        footer(list).getChildAt(1).performClick();
        // Child 2 shows that no more pages follow once the eleventh row is in.
        waitFor(() -> subjects(list).size() == 11 && footer(list).getDisplayChild() == 2);
        // A HashSet of the subjects must still hold 11 entries, so the retry added no duplicate
        // rows.
        assertEquals(11, new java.util.HashSet<>(subjects(list)).size());
    }

    /** Opens the scanner from the home tab's scan button (camera allowed). */
    private static QRScannerActivity scanner(MainActivity main) {
        click(main, R.id.iv_scanner);
        return next(main, QRScannerActivity.class);
    }

    /** Scans the text with the scanner the home tab opens; returns the scanner, which has closed. */
    private static QRScannerActivity scan(MainActivity main, String text) throws Exception {
        QRScannerActivity scanner = scanner(main);
        showToCamera(text);
        assertTrue(scanner.isFinishing());
        return scanner;
    }

    /** The text of the QR code that the server's PC-login page shows, as a PC opens it. */
    private static String pcLoginCode() throws Exception {
        String page = get(str(R.string.base_url) + "pc/login");
        // Adding 6 skips the length of "<code>" to give the text between the tags. For example,
        // "<code>X</code>" gives X.
        return page.substring(page.indexOf("<code>") + 6, page.indexOf("</code>"));
    }

    /** What the PC-login page polls for the session of that code. */
    private static String pcStatus(String code) {
        try {
            // Adding 4 skips "sid=" to take the session id from the scanned code.
            return get(str(R.string.base_url) + "pc/status?sid=" + code.substring(code.indexOf("sid=") + 4));
        } catch (Exception e) {
            // The checked exception is wrapped so the method can be used inside waitFor lambdas.
            throw new RuntimeException(e);
        }
    }

    /** The text of the QR code in a PNG file. */
    private static String decode(File png) throws Exception {
        BufferedImage image = ImageIO.read(png);
        // The image is read as packed ARGB ints, with the scan width equal to the image width, as
        // RGBLuminanceSource expects.
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        // ZXing binarises the luminance and decodes any supported format. If no code is found,
        // decode throws.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
    }

    /** The file an ACTION_SEND chooser shares. */
    private static Uri sharedFile(Intent chooser) {
        // The chooser wraps an ACTION_SEND with a read grant, and its stream must come from the
        // app's file provider.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.cysatec.kinggrid.fileprovider", uri.getAuthority());
        return uri;
    }

    /** A row of the documents tab's filter popup. */
    private static void filter(MainActivity main, int id) {
        // Opens the documents tab's filter popup, then taps the given row inside it.
        click(main, R.id.ll_more_side);
        tapInPopup(id);
    }

    /** The subjects the list shows, top down. */
    private static List<String> subjects(RecyclerView list) {
        // Layout runs first so the children reflect the adapter's current data. A list that is
        // hidden counts as showing nothing.
        layout(list);
        List<String> subjects = new ArrayList<>();
        if (!list.isShown()) {
            return subjects;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.file_name);
            // The footer and other views without a file_name are skipped.
            if (name != null) {
                subjects.add(name.getText().toString());
            }
        }
        return subjects;
    }

    private static View row(RecyclerView list, String subject) {
        // Finds the row whose file_name text matches the subject. Callers wait for it to be
        // non-null before clicking.
        return row(list, R.id.file_name, subject);
    }

    private static CommonLoadMoreView footer(RecyclerView list) {
        // Throws if the footer has not been laid out, which stops a test that expects it.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof CommonLoadMoreView) {
                return (CommonLoadMoreView) list.getChildAt(i);
            }
        }
        throw new AssertionError("no footer");
    }

    private static boolean visible(Activity activity, int id) {
        // isShown is false if this view or any ancestor is not visible, so a view inside a hidden
        // tab counts as hidden.
        return activity.findViewById(id).isShown();
    }

}

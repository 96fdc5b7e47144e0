package com.cysatec.kinggrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cysatec.kinggrid.contract.ContractCreateContract;
import com.cysatec.kinggrid.contract.DocContract;
import com.cysatec.kinggrid.contract.IdCardDataContract;
import com.cysatec.kinggrid.contract.KGWebFaceCheckContract;
import com.cysatec.kinggrid.contract.SignatureContract;
import com.cysatec.kinggrid.contract.UserContactContract;
import com.cysatec.kinggrid.contract.UserInfoContract;
import com.cysatec.kinggrid.download.DownloadListener;
import com.cysatec.kinggrid.download.DownloadRequest;
import com.cysatec.kinggrid.download.FileDownloader;
import com.cysatec.kinggrid.entity.BaseEntity;
import com.cysatec.kinggrid.entity.ContactUsers;
import com.cysatec.kinggrid.entity.ContractBean;
import com.cysatec.kinggrid.entity.ContractCreateEntity;
import com.cysatec.kinggrid.entity.ContractListBean;
import com.cysatec.kinggrid.entity.ContractListEntity;
import com.cysatec.kinggrid.entity.ContractSignerBean;
import com.cysatec.kinggrid.entity.IDCardData;
import com.cysatec.kinggrid.entity.LoginEntity;
import com.cysatec.kinggrid.entity.SignatureBean;
import com.cysatec.kinggrid.entity.SignatureEntity;
import com.cysatec.kinggrid.entity.TempleBean;
import com.cysatec.kinggrid.entity.UserBean;
import com.cysatec.kinggrid.model.ContractCreateModel;
import com.cysatec.kinggrid.model.DocModel;
import com.cysatec.kinggrid.model.IdCardDataModel;
import com.cysatec.kinggrid.model.KGWebFaceCheckModel;
import com.cysatec.kinggrid.model.SignatureModel;
import com.cysatec.kinggrid.model.UserContactModel;
import com.cysatec.kinggrid.model.UserInfoModel;
import com.cysatec.kinggrid.network.ApiClient;
import com.cysatec.kinggrid.presenter.ContractCreatePresenter;
import com.cysatec.kinggrid.presenter.DocPresenter;
import com.cysatec.kinggrid.presenter.IdCardDataPresenter;
import com.cysatec.kinggrid.presenter.KGWebFaceCheckPresenter;
import com.cysatec.kinggrid.presenter.SignaturePresenter;
import com.cysatec.kinggrid.presenter.UserContactPresenter;
import com.cysatec.kinggrid.presenter.UserInfoPresenter;
import com.cysatec.kinggrid.utils.SpUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stub.server.StubServer;

/**
 * The replacement server in stubs/server, driven through the app's own presenters, models and
 * ApiService (ApiClient adds the stored token). The server runs in-process on the app's base_url.
 * The sign page's part (posting the handwriting the page got from the app) and the PC browser's
 * part of the QR login are done the way the page does them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XQApplication.class)
public class ServerJobsTest {

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";
    private static StubServer server;
    private static int phones = 0;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StubServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    // ------------------------------------------------------------------ users

    @Test
    public void registerLoginAndTheTokenExpiredAnswer() throws Exception {
        String phone = newPhone();
        register(phone, "张三", "abc123");
        assertNotEquals(0, sendCode(phone, "2"));                          // taken phone
        assertNotEquals(0, sendCode(newPhone(), "1"));                     // login code for an unknown phone

        LoginEntity wrong = api().loginService(map("login_phone", phone, "login_pwd", "abc999")).execute().body();
        assertNotEquals(0, wrong.result_code);
        assertEquals("密码错误", wrong.result_msg);

        assertEquals(0, sendCode(phone, "1"));
        LoginEntity badCode = api().loginServiceByCode(map("login_phone", phone, "vericode", "000000x", "uuid", "u-" + phone)).execute().body();
        assertNotEquals(0, badCode.result_code);
        LoginEntity bySms = api().loginServiceByCode(map("login_phone", phone, "vericode", server.lastSmsCode(phone), "uuid", "u-" + phone)).execute().body();
        assertEquals(0, bySms.result_code);
        assertFalse(bySms.userInfo.userToken.isEmpty());

        SpUtils.putValue("user_token", "expired-token");
        Recorder r = new Recorder();
        UserInfoPresenter presenter = new UserInfoPresenter();
        presenter.setVM(r.view(UserInfoContract.IUserInfoView.class), new UserInfoModel());
        presenter.getUserInfoRequest();
        assertEquals(50003, r.await("showErrorTip")[0]);

        SpUtils.putValue("user_token", bySms.userInfo.userToken);
        presenter.getUserInfoRequest();
        LoginEntity info = (LoginEntity) r.await("showUserInfo")[0];
        assertEquals("张三", info.userInfo.userName);
        assertEquals("0", info.userInfo.realAuthState);
    }

    @Test
    public void avatarUploadIsReturnedByUserInfo() throws Exception {
        login(registerNew("李四"));
        File head = pngFile("userHead.png");
        Recorder r = new Recorder();
        UserInfoPresenter presenter = new UserInfoPresenter();
        presenter.setVM(r.view(UserInfoContract.IUserInfoView.class), new UserInfoModel());
        presenter.uploadUserHead(head.getPath());
        assertEquals(true, r.await("uploadUserHeadResult")[0]);
        presenter.getUserInfoRequest();
        LoginEntity info = (LoginEntity) r.await("showUserInfo")[0];
        assertEquals(PNG, info.userInfo.userImage);
    }

    @Test
    public void passwordCodesConfigAndFeedback() throws Exception {
        String phone = registerNew("王五");
        assertEquals(0, sendCode(phone, "1"));
        String code = server.lastSmsCode(phone);
        assertNotEquals(0, api().checkVericode(map("uuid", "u-" + phone, "vericode", "x")).execute().body().result_code);
        assertEquals(0, api().checkVericode(map("uuid", "u-" + phone, "vericode", code)).execute().body().result_code);
        assertEquals(0, api().resetPswService(map("signer_pwd", "new123", "signer_phone", phone, "vericode", code)).execute().body().result_code);
        assertNotEquals(0, api().resetPswService(map("signer_pwd", "new456", "signer_phone", phone, "vericode", code)).execute().body().result_code);
        login(phone, "new123");

        assertNotEquals(0, api().updatePswService(map("old_password", "abc123", "new_password", "xyz789")).execute().body().result_code);
        assertEquals(0, api().updatePswService(map("old_password", "new123", "new_password", "xyz789")).execute().body().result_code);
        assertEquals(0, api().loginService(map("login_phone", phone, "login_pwd", "xyz789")).execute().body().result_code);

        assertEquals(0, api().updateSignerConfig(map("config_type", "signNotice", "config_value", 1)).execute().body().result_code);
        assertEquals(1, api().getSignerConfig().execute().body().signSetting.getSignNoticeSwitch());
        assertEquals(0, api().getSignerConfig().execute().body().signSetting.getCopyNoticeSwitch());

        assertNotEquals(0, api().uploadFeedback(map("suggest_content", "", "contact_way", "")).execute().body().result_code);
        assertEquals(0, api().uploadFeedback(map("suggest_content", "很好用", "contact_way", "")).execute().body().result_code);
    }

    // ------------------------------------------------------------------ contacts and seals

    @Test
    public void contactsAreAddedListedByKeywordAndDeleted() throws Exception {
        login(registerNew("赵六"));
        Recorder r = new Recorder();
        UserContactPresenter presenter = new UserContactPresenter();
        presenter.setVM(r.view(UserContactContract.IUserContactView.class), new UserContactModel());

        presenter.addUserContact(user("小明", "13911112222"));
        UserBean added = (UserBean) r.await("addSuccess")[0];
        presenter.addUserContact(user("小红", "13933334444"));
        r.await("addSuccess");
        presenter.addUserContact(user("小明2", "13911112222"));
        assertEquals("该联系人已存在", r.await("showErrorTip")[1]);

        presenter.getUserContacts("小明");
        ContactUsers found = (ContactUsers) r.await("showUserContacts")[0];
        assertEquals(1, found.contactList.size());
        assertEquals(added.getId(), found.contactList.get(0).getId());
        assertEquals("13911112222", found.contactList.get(0).getPhone());

        presenter.deleteUserContact(added.getId());
        UserBean deleted = (UserBean) r.await("deleteSuccess")[0];
        assertEquals("13911112222", deleted.getPhone());
        presenter.getUserContacts("");
        ContactUsers rest = (ContactUsers) r.await("showUserContacts")[0];
        assertEquals(1, rest.contactList.size());
        assertEquals("小红", rest.contactList.get(0).getName());
    }

    @Test
    public void sealsKeepExactlyOneDefault() throws Exception {
        login(registerNew("孙七"));
        Recorder r = new Recorder();
        SignaturePresenter presenter = new SignaturePresenter();
        presenter.setVM(r.view(SignatureContract.ISignatureView.class), new SignatureModel());
        String path = pngFile("sign1.png").getPath();
        presenter.addSignature(path, "/sign1", 1f, 1f);
        String first = (String) r.await("addSignatureResult")[0];
        presenter.addSignature(path, "/sign2", 1f, 1f);
        String second = (String) r.await("addSignatureResult")[0];

        presenter.setDefaultSignature(second);
        assertEquals(second, r.await("setDefaultSignatureResult")[0]);
        presenter.getAllSignature();
        assertEquals(Arrays.asList("N", "Y"), defaults((SignatureEntity) r.await("showSignatureList")[0]));

        presenter.deleteSignature(second);
        assertEquals(second, r.await("deleteSignatureResult")[0]);
        presenter.getAllSignature();
        SignatureEntity left = (SignatureEntity) r.await("showSignatureList")[0];
        assertEquals(first, left.signatureBeanList.get(0).getSignatureId());
        assertEquals("sign1", left.signatureBeanList.get(0).getSignatureName());
        assertEquals(Arrays.asList("Y"), defaults(left));
    }

    // ------------------------------------------------------------------ contracts

    @Test
    public void launchGivesEachViewerHisStateAndSigningMovesItOn() throws Exception {
        String a = registerNew("发起人"), b = registerNew("签署人"), c = registerNew("抄送人");
        login(a);
        Recorder create = new Recorder();
        ContractCreatePresenter createPresenter = new ContractCreatePresenter();
        createPresenter.setVM(create.view(ContractCreateContract.IContractView.class), new ContractCreateModel());
        createPresenter.uploadContractFileRequest(Arrays.asList(pngFile("合同.png").getPath()));
        ContractCreateEntity draft = (ContractCreateEntity) create.await("showContractEntity")[0];
        assertEquals("合同.png", draft.getContractCreateDocs().get(0).getDocumentName());

        createPresenter.createContractRequest(launchJson(draft.getContractId(), 1, "买卖合同", a, 1, b, 1, c, 2));
        Object[] signData = create.await("showContractSignData");
        assertEquals(1, signData[1]);
        String signUrl = (String) signData[0];

        assertEquals("1", listed(draft.getContractId(), ""));
        login(b);
        assertEquals("2", listed(draft.getContractId(), ""));            // not his turn yet
        login(c);
        assertEquals("2", listed(draft.getContractId(), ""));

        signOnPage(signUrl);                                                // the sender signs on his page
        login(a);
        assertEquals("2", listed(draft.getContractId(), ""));
        login(b);
        assertEquals("1", listed(draft.getContractId(), ""));
        ContractBean seenByB = detail(draft.getContractId());
        assertEquals(1, seenByB.getState());
        assertFalse(seenByB.isCanCancel());
        assertEquals("", seenByB.getDownloadUrl());
        List<ContractSignerBean> receivers = seenByB.getSignerBeanList();
        assertEquals("已签署", receivers.get(0).getStateName());
        assertFalse(receivers.get(0).getSignedTime().isEmpty());
        assertEquals("发起人", seenByB.getContractDetailSenderBean().getSendUserName());

        signOnPage(seenByB.getContractSignUrl());
        for (String viewer : new String[]{a, b, c}) {
            login(viewer);
            assertEquals("3", listed(draft.getContractId(), ""));
        }
        ContractBean done = detail(draft.getContractId());
        byte[] pdf = download(done.getDownloadUrl(), "test.pdf", true);
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void listFiltersByTypeAndKeywordAndPages() throws Exception {
        String a = registerNew("甲"), b = registerNew("乙");
        login(a);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            ids.add(launch("租赁" + i, a, 1));
        }
        String others = launch("采购", a, 2, b, 1);

        Recorder r = new Recorder();
        DocPresenter presenter = new DocPresenter();
        presenter.setVM(r.view(DocContract.DocView.class), new DocModel());
        presenter.cancelContract(ids.get(0));
        r.await("cancelContract");

        presenter.getDocListDataRequest("1", "10", "", "", "30d", false);
        ContractListEntity page1 = (ContractListEntity) r.await("showDocListDate")[0];
        assertEquals(10, page1.contractListBeans.size());
        assertEquals(10, page1.needSelfSignCount);
        assertEquals(others, page1.contractListBeans.get(0).getContractId());     // newest first
        presenter.getDocListDataRequest("2", "10", "", "", "30d", true);
        Object[] page2 = r.await("showDocListDate");
        assertEquals(2, ((ContractListEntity) page2[0]).contractListBeans.size());
        assertEquals(true, page2[1]);
        r.await("loadMoreOver");
        presenter.getDocListDataRequest("3", "10", "", "", "30d", true);
        r.await("loadMoreOver");
        assertFalse(r.skipped.contains("showDocListDate"));

        List<String> toSign = new ArrayList<>(ids.subList(1, 11));
        Collections.reverse(toSign);
        assertEquals(toSign, idsOf(list(r, presenter, "1", "")));
        assertEquals(Arrays.asList(others), idsOf(list(r, presenter, "2", "")));
        assertEquals(Arrays.asList(ids.get(0)), idsOf(list(r, presenter, "4", "")));
        assertEquals("5", list(r, presenter, "4", "").get(0).getState());
        assertEquals(0, list(r, presenter, "3", "").size());
        assertEquals(Arrays.asList(others), idsOf(list(r, presenter, "", "采购")));
    }

    @Test
    public void refuseEndsTheContractAndOnlyTheSenderCancels() throws Exception {
        String a = registerNew("甲方"), b = registerNew("乙方");
        login(a);
        String refused = launch("要被拒签", a, 2, b, 1);
        String cancelled = launch("要被撤销", a, 2, b, 1);

        login(b);
        assertNotEquals(0, api().cancelContract(map("contract_id", cancelled)).execute().body().result_code);
        assertEquals(0, api().contractRefuse(map("contract_id", refused, "reason", "价格不对")).execute().body().result_code);
        assertEquals("4", listed(refused, ""));
        assertNotEquals(0, api().contractRefuse(map("contract_id", refused, "reason", "再拒")).execute().body().result_code);

        login(a);
        assertEquals("4", listed(refused, "4"));
        Recorder r = new Recorder();
        DocPresenter presenter = new DocPresenter();
        presenter.setVM(r.view(DocContract.DocView.class), new DocModel());
        presenter.cancelContract(cancelled);
        r.await("cancelContract");
        presenter.getContractDetail(cancelled);
        ContractBean bean = (ContractBean) r.await("showContractDetail")[0];
        assertEquals(5, bean.getState());
        assertFalse(bean.isCanCancel());
        presenter.getContractDetail("no-such-contract");
        assertEquals(15005, r.await("showErrorTip")[0]);
    }

    @Test
    public void templateCheckerChecksAfterTheSigners() throws Exception {
        String checker = "13900000009";
        register(checker, "审核人", "abc123");
        String a = registerNew("采购员");
        login(a);
        List<TempleBean> templates = api().manageList(map("page_no", "1", "page_size", "200")).execute().body().templeBeans;
        assertEquals("3", templates.get(2).templId);
        ContractCreateEntity draft = api().createToTpl(map("tpl_id", "3")).execute().body();
        assertEquals("采购合同.docx", draft.getContractCreateDocs().get(0).getDocumentName());
        assertEquals("0", draft.getContractCreateDocs().get(0).getDocumentAllow());
        assertTrue(api().editOnline(map("document_id", draft.getContractCreateDocs().get(0).getDocumentId())).execute().body().url.contains("/mapi/page/edit"));

        Recorder create = new Recorder();
        ContractCreatePresenter createPresenter = new ContractCreatePresenter();
        createPresenter.setVM(create.view(ContractCreateContract.IContractView.class), new ContractCreateModel());
        createPresenter.createContractRequest(launchJson(draft.getContractId(), 1, "采购", a, 1));
        String signUrl = (String) create.await("showContractSignData")[0];

        login(checker);
        assertEquals("2", listed(draft.getContractId(), ""));
        assertNotEquals(0, api().contractConfim(map("contract_id", draft.getContractId())).execute().body().result_code);
        signOnPage(signUrl);
        assertEquals("6", listed(draft.getContractId(), "1"));
        assertEquals(0, api().contractConfim(map("contract_id", draft.getContractId())).execute().body().result_code);
        login(a);
        assertEquals("3", listed(draft.getContractId(), "3"));

        String second = api().createToTpl(map("tpl_id", "3")).execute().body().getContractId();
        new ContractCreateModel().createContract(launchJson(second, 1, "采购2", a, 1)).execute();
        signOnPage(detail(second).getContractSignUrl());
        login(checker);
        assertEquals(0, api().confrimRefuse(map("contract_id", second, "reason", "数量不对")).execute().body().result_code);
        assertEquals("4", listed(second, ""));
    }

    // ------------------------------------------------------------------ quick start, PC login, update

    @Test
    public void quickStartPcLoginAndAppUpdate() throws Exception {
        String url = api().quickStart().execute().body().currentSignUrl;
        assertTrue(url.startsWith("http://127.0.0.1:18080/mapi/page/sign?t="));
        assertEquals(1, signOnPage(url));

        String a = registerNew("电脑用户");
        login(a);
        String sid = pcLoginSid();
        assertEquals("created", pcState(sid));
        api().updateQRCode(map("sid", sid)).execute();
        assertEquals("scanned", pcState(sid));
        assertEquals(0, api().loginPC(map("sid", sid)).execute().body().result_code);
        assertEquals("confirmed", pcState(sid));
        assertNotEquals(0, api().cancelQRCodeLogin(map("sid", sid)).execute().body().result_code);
        String other = pcLoginSid();
        api().updateQRCode(map("sid", other)).execute();
        api().cancelQRCodeLogin(map("sid", other)).execute();
        assertEquals("cancelled", pcState(other));

        assertEquals(29, api().updataApkService(map("type", "Android")).execute().body().apk_info.version_code);
        server.setLatestApk(30, "3.0", "新版本");
        String apkPath = api().updataApkService(map("type", "Android")).execute().body().apk_info.apk_path;
        assertEquals(30, api().updataApkService(map("type", "Android")).execute().body().apk_info.version_code);
        assertEquals("PK", new String(download(apkPath, "app.apk", false), 0, 2, StandardCharsets.ISO_8859_1));
        server.setLatestApk(29, "2.9", "当前已是最新版本");
    }

    // ------------------------------------------------------------------ identity

    @Test
    public void idCardFaceCheckAndCertification() throws Exception {
        login(registerNew("周八"));
        Recorder r = new Recorder();
        IdCardDataPresenter ocr = new IdCardDataPresenter();
        ocr.setVM(r.view(IdCardDataContract.IdCardView.class), new IdCardDataModel());
        ocr.getIdCardBitmapRequest(pngFile("idcard.png").getPath());
        IDCardData card = (IDCardData) r.await("showIdCardData")[0];
        assertTrue(card.getIDStr().matches("\\d{17}[\\dX]"));

        KGWebFaceCheckPresenter face = new KGWebFaceCheckPresenter();
        face.setVM(r.view(KGWebFaceCheckContract.WebFaceCheckView.class), new KGWebFaceCheckModel());
        face.launchFaceCheck(card.getNameStr(), card.getIDStr());
        assertTrue(((String) r.await("getFaceCheckUrl")[0]).contains("/api/page/faceCheck"));
        face.submitUserCertificationInfo(card.getNameStr(), card.getIDStr());
        assertEquals(1, r.await("onSubmitResult")[0]);

        UserInfoPresenter info = new UserInfoPresenter();
        info.setVM(r.view(UserInfoContract.IUserInfoView.class), new UserInfoModel());
        info.getUserInfoRequest();
        LoginEntity me = (LoginEntity) r.await("showUserInfo")[0];
        assertEquals("1", me.userInfo.realAuthState);
        assertEquals(card.getIDStr(), me.userInfo.userIdCardNum);

        login(registerNew("吴九"));
        face.submitUserCertificationInfo("吴九", card.getIDStr());
        assertEquals(-1, r.await("onSubmitResult")[0]);
    }

    // ------------------------------------------------------------------ helpers

    private static ApiService api() {
        return ApiClient.getRetrofit().create(ApiService.class);
    }

    private static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String newPhone() {
        return String.format("137%08d", ++phones);
    }

    private static int sendCode(String phone, String type) throws IOException {
        return api().getCheckUserIdenCodeCall(map("signer_phone", phone, "uuid", "u-" + phone, "type", type)).execute().body().result_code;
    }

    private static void register(String phone, String name, String pwd) throws IOException {
        assertEquals(0, sendCode(phone, "2"));
        BaseEntity e = api().registerCall(map("signer_phone", phone, "signer_name", name, "signer_pwd", pwd,
                "uuid", "u-" + phone, "vericode", server.lastSmsCode(phone), "platform", 3)).execute().body();
        assertEquals(e.result_msg, 0, e.result_code);
    }

    private static String registerNew(String name) throws IOException {
        String phone = newPhone();
        register(phone, name, "abc123");
        return phone;
    }

    private static void login(String phone) throws IOException {
        login(phone, "abc123");
    }

    /** Stores the session the way LoginActivity does. */
    private static void login(String phone, String pwd) throws IOException {
        LoginEntity e = api().loginService(map("login_phone", phone, "login_pwd", pwd)).execute().body();
        assertEquals(e.result_msg, 0, e.result_code);
        SpUtils.putValue("user_phone", e.userInfo.phone);
        SpUtils.putValue("user_token", e.userInfo.userToken);
    }

    private static UserBean user(String name, String phone) {
        UserBean u = new UserBean();
        u.setName(name);
        u.setPhone(phone);
        return u;
    }

    private static File pngFile(String name) throws IOException {
        File f = new File(XQApplication.getAppContext().getCacheDir(), name);
        Files.write(f.toPath(), Base64.getDecoder().decode(PNG));
        return f;
    }

    private static List<String> defaults(SignatureEntity e) {
        List<String> l = new ArrayList<>();
        for (SignatureBean b : e.signatureBeanList) l.add(b.getIsDefault());
        return l;
    }

    private static String launchJson(String contractId, int signOrder, String subject, Object... signers) {
        StringBuilder s = new StringBuilder("{\"contract_id\":\"" + contractId + "\",\"sign_order\":" + signOrder
                + ",\"contract_subject\":\"" + subject + "\",\"contract_message\":\"请签署\",\"signers\":[");
        for (int i = 0; i < signers.length; i += 2) {
            s.append(i == 0 ? "" : ",").append("{\"mobile\":\"").append(signers[i]).append("\",\"event_type\":").append(signers[i + 1]).append("}");
        }
        return s.append("]}").toString();
    }

    /** A draft from one uploaded file, launched by the logged-in sender through the app's model. */
    private static String launch(String subject, Object... signers) throws IOException {
        ContractCreateModel model = new ContractCreateModel();
        String id = model.uploadContractFile(Arrays.asList(pngFile("doc.png").getPath())).execute().body().getContractId();
        assertEquals(0, model.createContract(launchJson(id, 1, subject, signers)).execute().body().result_code);
        return id;
    }

    private static List<ContractListBean> list(Recorder r, DocPresenter presenter, String type, String keyword) {
        presenter.getDocListDataRequest("1", "10", type, keyword, "", false);
        return ((ContractListEntity) r.await("showDocListDate")[0]).contractListBeans;
    }

    /** The logged-in viewer's state of the contract in his list with the given filter, or null. */
    private static String listed(String contractId, String type) throws IOException {
        for (ContractListBean b : new DocModel().getListData("1", "200", type, "", "").execute().body().contractListBeans) {
            if (b.getContractId().equals(contractId)) return b.getState();
        }
        return null;
    }

    private static List<String> idsOf(List<ContractListBean> beans) {
        List<String> l = new ArrayList<>();
        for (ContractListBean b : beans) l.add(b.getContractId());
        return l;
    }

    private static ContractBean detail(String contractId) throws IOException {
        return new DocModel().getContractDetail(contractId).execute().body().contractBean;
    }

    /**
     * The sign page's part: it loads the page and, after the app hands back the handwriting through
     * handWriteCallback, posts it as the page's script does. Returns the code the page passes to
     * tosign.successSignCall.
     */
    private static int signOnPage(String url) throws Exception {
        OkHttpClient http = new OkHttpClient();
        String page = http.newCall(new Request.Builder().url(url).build()).execute().body().string();
        assertTrue(page.contains("tosign.handWrite()"));
        Matcher m = Pattern.compile("x.send\\('t=([0-9a-f]+)&sign_image=").matcher(page);
        assertTrue(m.find());
        String answer = http.newCall(new Request.Builder().url("http://127.0.0.1:18080/mapi/page/doSign")
                .post(new FormBody.Builder().add("t", m.group(1)).add("sign_image", PNG).build()).build())
                .execute().body().string();
        return new org.json.JSONObject(answer).getInt("code");
    }

    /** The PC browser's part: opening the PC-login page makes a session; its QR text carries sid=. */
    private static String pcLoginSid() throws IOException {
        String page = new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:18080/pc/login").build())
                .execute().body().string();
        Matcher m = Pattern.compile("http://127\\.0\\.0\\.1:18080/pc/scan\\?sid=([0-9a-f]+)").matcher(page);
        assertTrue(m.find());
        return m.group(1);
    }

    private static String pcState(String sid) throws Exception {
        String json = new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:18080/pc/status?sid=" + sid).build())
                .execute().body().string();
        return new org.json.JSONObject(json).getString("state");
    }

    /** Downloads through the app's FileDownloader with the headers ContractDetailActivity sets. */
    private static byte[] download(String url, String name, boolean post) throws Exception {
        File dir = new File(XQApplication.getAppContext().getCacheDir(), "dl" + (++phones));
        final CountDownLatch done = new CountDownLatch(1);
        final File[] saved = new File[1];
        DownloadRequest request = new DownloadRequest();
        request.setPost(post);
        request.addHeader("ts_s_", XQApplication.getUsetToken());
        request.addHeader("ts_client_type", "android");
        request.url = url;
        FileDownloader.instance().donwloadFile(dir.getPath(), request, name, new DownloadListener() {
            @Override
            public void onProgress(long totalByteCount, long sumByteCount, boolean finished) {
            }

            @Override
            public void onSuccess(File file) {
                saved[0] = file;
                done.countDown();
            }

            @Override
            public void onFailure() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNotNull(saved[0]);
        return Files.readAllBytes(saved[0].toPath());
    }

    /** A view that records the presenter's calls; await runs the main looper until the next one named arrives. */
    private static class Recorder implements InvocationHandler {
        private final List<Object[]> calls = new ArrayList<>();
        /** The names of the calls the last await passed over before its own. */
        List<String> skipped = new ArrayList<>();

        <T> T view(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "view";
            }
            Object[] call = new Object[(args == null ? 0 : args.length) + 1];
            call[0] = method.getName();
            if (args != null) System.arraycopy(args, 0, call, 1, args.length);
            calls.add(call);
            return null;
        }

        List<String> names() {
            List<String> l = new ArrayList<>();
            for (Object[] c : calls) l.add((String) c[0]);
            return l;
        }

        /** Waits (at most 10 s) for a call named name, returns its arguments and forgets the calls up to it. */
        Object[] await(String name) {
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                for (int j = 0; j < calls.size(); j++) {
                    if (calls.get(j)[0].equals(name)) {
                        Object[] call = calls.get(j);
                        skipped = names().subList(0, j);
                        calls.subList(0, j + 1).clear();
                        return Arrays.copyOfRange(call, 1, call.length);
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            throw new AssertionError("no " + name + " in " + names());
        }
    }
}

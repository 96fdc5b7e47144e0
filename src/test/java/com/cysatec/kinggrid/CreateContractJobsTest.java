package com.cysatec.kinggrid;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysatec.kinggrid.UI.AddContactActivity;
import com.cysatec.kinggrid.UI.CameraTrickActivity;
import com.cysatec.kinggrid.UI.CertificationActivity;
import com.cysatec.kinggrid.UI.CreateContractActivity;
import com.cysatec.kinggrid.UI.FileSelectActivity;
import com.cysatec.kinggrid.UI.LoginActivity;
import com.cysatec.kinggrid.UI.MainActivity;
import com.cysatec.kinggrid.UI.ModelSelectActivity;
import com.cysatec.kinggrid.UI.SelectSignerActivity;
import com.cysatec.kinggrid.UI.SignContractWebViewActivity;
import com.cysatec.kinggrid.UI.WebViewActivity;
import com.cysatec.kinggrid.entity.ContractBean;
import com.cysatec.kinggrid.entity.ContractEntity;
import com.cysatec.kinggrid.entity.ContractSignerBean;
import com.cysatec.kinggrid.multiImageSelector.MultiImageSelectorActivity;
import com.cysatec.kinggrid.network.ApiClient;
import com.cysatec.kinggrid.utils.AppPaths;
import com.cysatec.kinggrid.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7: a contract is made from local files, images, a photo or a template, filled in and
 * launched, from the home tab's launch menu against the replacement server.
 */
public class CreateContractJobsTest extends AppTest {

    /** The signed-in user's phone (the originator). */
    private String me;

    /**
     * FileProvider keeps the folders it resolved for the whole process, but each test gets a new
     * app folder from Robolectric: they are resolved anew for each test.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void localFilesMakeADraft() throws Exception {
        File sd = storage();
        file(sd, "tencent/QQfile_recv/租赁合同.pdf", 2048);
        file(sd, "tencent/MicroMsg/Download/readme.txt", 10);
        file(sd, "Documents/附件.docx", 4096);
        MainActivity main = certifiedHome();

        click(main, R.id.ll_contract_launch);
        tapMenu(R.id.tv_use_local_file);
        FileSelectActivity select = filePicker(main);
        ExpandableListView list = select.findViewById(R.id.expand_listview);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
        check(select, "租赁合同.pdf");
        check(select, "附件.docx");
        click(select, R.id.btn_select_file);
        waitFor(select::isFinishing);

        CreateContractActivity draft = next(select, CreateContractActivity.class);
        assertEquals("租赁合同,附件", text(draft, R.id.et_contract_theme));
        assertEquals(me, text(draft, R.id.tv_originator_phone));
        assertEquals(2, rows(draft, R.id.rv_files).size());
    }

    @Test
    public void galleryImagesAndACameraPhotoEachMakeADraft() throws Exception {
        File sd = storage();
        gallery(image(sd, "DCIM/a.jpg"), image(sd, "DCIM/b.jpg"));
        MainActivity main = certifiedHome();

        click(main, R.id.ll_contract_launch);
        tapMenu(R.id.tv_use_pic_upload);
        MultiImageSelectorActivity picker = next(main, MultiImageSelectorActivity.class);
        pickImages(picker, 2);
        answer(main, picker);
        CreateContractActivity draft = started(main, CreateContractActivity.class);
        assertEquals(2, rows(draft, R.id.rv_files).size());
        assertEquals("a,b", text(draft, R.id.et_contract_theme));

        click(main, R.id.ll_contract_launch);
        tapMenu(R.id.tv_take_pic_upload);
        String photo = takePhoto(main);
        CreateContractActivity photoDraft = started(main, CreateContractActivity.class);
        assertEquals(1, rows(photoDraft, R.id.rv_files).size());
        assertEquals(photo.substring(0, photo.lastIndexOf('.')), text(photoDraft, R.id.et_contract_theme));
    }

    @Test
    public void templateMakesADraftWithItsDocumentsAndSigners() throws Exception {
        MainActivity main = certifiedHome();
        click(main, R.id.ll_contract_launch);
        tapMenu(R.id.tv_use_model);
        ModelSelectActivity models = templates(main);
        List<String> names = new ArrayList<>();
        for (View row : rows(models, R.id.rv_model_list)) {
            if (row.findViewById(R.id.tv_model) != null) {
                names.add(text(row.findViewById(R.id.tv_model)));
            }
        }
        assertEquals(Arrays.asList("房屋租赁合同", "劳动合同", "采购合同（需审核）"), names);
        CreateContractActivity draft = templateDraft(models, "房屋租赁合同");

        assertEquals("房屋租赁合同", text(draft, R.id.et_contract_theme));
        assertEquals(1, rows(draft, R.id.rv_files).size());
        assertEquals(View.GONE, draft.findViewById(R.id.iv_add_file).getVisibility());
        assertEquals(draft.getString(R.string.contract_sign_order), text(draft, R.id.tv_order));
        assertTrue(((CheckBox) draft.findViewById(R.id.cb_originator)).isChecked());
        List<View> signers = rows(draft, R.id.rv_person);
        assertEquals(1, signers.size());
        assertEquals("13900000001", text(signers.get(0).findViewById(R.id.tv_contact_phone)));
        assertTrue(((CheckBox) signers.get(0).findViewById(R.id.cb_signer)).isChecked());
    }

    @Test
    public void draftTakesFilesImagesAndAPhotoUpToFiveDeletesAndShowsThem() throws Exception {
        File sd = storage();
        file(sd, "Documents/合同.pdf", 1000);
        file(sd, "Download/补充.xlsx", 1000);
        gallery(image(sd, "DCIM/a.jpg"), image(sd, "DCIM/b.jpg"));
        CreateContractActivity draft = fileDraft(certifiedHome(), "合同.pdf");

        addFiles(draft, "补充.xlsx");

        click(draft, R.id.iv_add_file);
        tapMenu(R.id.tv_use_pic_upload_v2);
        MultiImageSelectorActivity picker = next(draft, MultiImageSelectorActivity.class);
        assertEquals(3, picker.getIntent().getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
        pickImages(picker, 2);
        answer(draft, picker);
        waitFor(() -> documents(draft) == 4);

        click(draft, R.id.iv_add_file);
        tapMenu(R.id.tv_take_pic_upload_v2);
        takePhoto(draft);
        waitFor(() -> documents(draft) == 5);
        assertEquals(View.GONE, draft.findViewById(R.id.iv_add_file).getVisibility());

        View second = rows(draft, R.id.rv_files).get(1);
        assertFalse(second.findViewById(R.id.tv_edit_file).isEnabled());
        second.findViewById(R.id.tv_file_name).performClick();
        WebViewActivity viewer = next(draft, WebViewActivity.class);
        assertTrue(loaded(viewer).startsWith(draft.getString(R.string.base_url) + "mapi/common/viewer?document_id="));
        assertEquals("补充.xlsx", viewer.getIntent().getStringExtra("signContractName"));

        second.findViewById(R.id.btn_delete_left).performClick();
        confirm(draft.getString(R.string.delete_file_check));
        waitFor(() -> documents(draft) == 4);
        assertFalse(text(draft, R.id.et_contract_theme).contains("补充"));
        assertEquals(View.VISIBLE, draft.findViewById(R.id.iv_add_file).getVisibility());
    }

    @Test
    public void templateDocumentIsEditedOnline() throws Exception {
        MainActivity main = certifiedHome();
        click(main, R.id.ll_contract_launch);
        tapMenu(R.id.tv_use_model);
        CreateContractActivity draft = templateDraft(templates(main), "劳动合同");
        assertEquals(draft.getString(R.string.contract_sign_freedom), text(draft, R.id.tv_order));

        View first = rows(draft, R.id.rv_files).get(0);
        assertTrue(first.findViewById(R.id.tv_edit_file).isEnabled());
        first.findViewById(R.id.tv_edit_file).performClick();
        WebViewActivity editor = started(draft, WebViewActivity.class);
        assertTrue(loaded(editor).startsWith(draft.getString(R.string.base_url) + "mapi/page/edit?document_id="));
        assertEquals("劳动合同.docx", editor.getIntent().getStringExtra("signContractName"));
    }

    @Test
    public void signersAreAddedByHandFromThePhoneAndFromSavedContactsAndRemoved() throws Exception {
        File sd = storage();
        file(sd, "Documents/合同.pdf", 1000);
        MainActivity main = certifiedHome();
        String saved = newPhone();
        saveContact("王五", saved);
        PhoneContacts phone = phoneContacts();
        phone.add("7", "李四", "138 0013 8000");
        CreateContractActivity draft = fileDraft(main, "合同.pdf");

        String byHand = newPhone();
        addByHand(draft, "赵六", byHand);
        addByHand(draft, "自己", me);
        assertEquals(draft.getString(R.string.already_contract_signer), lastToast());
        pickPhoneContact(draft, "7");
        openSignerMenu(draft, R.id.tv_contact_add_signer);
        SelectSignerActivity select = next(draft, SelectSignerActivity.class);
        waitFor(() -> rows(select, R.id.rv_contact_list).size() == 1);
        rows(select, R.id.rv_contact_list).get(0).findViewById(R.id.ll_signer_item).performClick();
        click(select, R.id.btn_confirm);
        answer(draft, select);
        assertEquals(Arrays.asList(byHand, "13800138000", saved), signerPhones(draft));

        rows(draft, R.id.rv_person).get(1).findViewById(R.id.tv_contact_operate).performClick();
        assertEquals(Arrays.asList(byHand, saved), signerPhones(draft));
    }

    @Test
    public void launchSendsSubjectMessageOrderAndWhoSignsThenTheOriginatorSigns() throws Exception {
        File sd = storage();
        file(sd, "Documents/合同.pdf", 1000);
        CreateContractActivity draft = fileDraft(certifiedHome(), "合同.pdf");
        String signer = newPhone();
        String copy = newPhone();
        addByHand(draft, "赵六", signer);
        addByHand(draft, "孙七", copy);
        rows(draft, R.id.rv_person).get(1).findViewById(R.id.cb_signer).performClick();
        type(draft, R.id.et_contract_theme, "租赁合同2024");
        type(draft, R.id.et_message, "请尽快签署");
        click(draft, R.id.rl_order);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_freedom_sign).performClick();
        assertEquals(draft.getString(R.string.contract_sign_freedom), text(draft, R.id.tv_order));

        click(draft, R.id.btn_confirm);
        waitFor(draft::isFinishing);
        SignContractWebViewActivity sign = next(draft, SignContractWebViewActivity.class);
        assertEquals(1, sign.getIntent().getIntExtra("signWebSort", 0));
        assertEquals(sign.getString(R.string.contract_sign_title), text(sign, R.id.tv_title));
        assertTrue(loaded(sign).startsWith(sign.getString(R.string.base_url) + "mapi/page/sign?t="));

        ContractBean launched = detail(sign.getIntent().getStringExtra("signContractId"));
        assertEquals("租赁合同2024", launched.getContractName());
        assertEquals("请尽快签署", launched.getContractDetailSenderBean().getContractMessage());
        List<ContractSignerBean> parties = launched.getSignerBeanList();
        assertEquals(Arrays.asList("张三", signer, copy), Arrays.asList(parties.get(0).getSignerName(),
                parties.get(1).getSignerName(), parties.get(2).getSignerName()));
        // Free order: both signers may sign at once (1); the copy recipient only waits (2).
        assertEquals(Arrays.asList(1, 1, 2), Arrays.asList(parties.get(0).getState(), parties.get(1).getState(), parties.get(2).getState()));
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void pickersNeedAChoiceAndTakeAtMostFiveFilesOfAtMostFiveMegabytes() throws Exception {
        File sd = storage();
        for (int i = 1; i <= 6; i++) {
            file(sd, "Documents/f" + i + ".pdf", 100);
        }
        file(sd, "Documents/edge.pdf", 5242880);
        file(sd, "Documents/big.pdf", 5242881);
        MainActivity main = certifiedHome();

        click(main, R.id.ll_contract_launch);
        tapMenu(R.id.tv_use_model);
        ModelSelectActivity models = templates(main);
        click(models, R.id.btn_select_model);
        assertEquals(models.getString(R.string.no_selected_model_2), lastToast());
        assertFalse(models.isFinishing());

        click(main, R.id.ll_contract_launch);
        tapMenu(R.id.tv_use_local_file);
        FileSelectActivity select = filePicker(main);
        click(select, R.id.btn_select_file);
        assertEquals(select.getString(R.string.no_select_file), lastToast());
        for (int i = 1; i <= 6; i++) {
            check(select, "f" + i + ".pdf");
        }
        click(select, R.id.btn_select_file);
        assertEquals(select.getString(R.string.file_num), lastToast());
        check(select, "f5.pdf");
        check(select, "f6.pdf");
        check(select, "big.pdf");
        click(select, R.id.btn_select_file);
        assertEquals(select.getString(R.string.file_size_to_large), lastToast());
        check(select, "big.pdf");
        check(select, "f4.pdf");
        check(select, "edge.pdf");
        click(select, R.id.btn_select_file);
        waitFor(select::isFinishing);
        CreateContractActivity draft = next(select, CreateContractActivity.class);
        assertEquals(4, documents(draft));

        // Adding counts the documents the draft has: 4 + 2 is too many.
        click(draft, R.id.iv_add_file);
        tapMenu(R.id.tv_use_local_file_v2);
        FileSelectActivity add = filePicker(draft);
        check(add, "f5.pdf");
        check(add, "f6.pdf");
        click(add, R.id.btn_select_file);
        assertEquals(add.getString(R.string.file_num), lastToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void launchNeedsSubjectDocumentAndSomeoneWhoSignsAndAsksWhenNoOtherSigner() throws Exception {
        File sd = storage();
        file(sd, "Documents/合同.pdf", 1000);
        file(sd, "Documents/附件.pdf", 1000);
        CreateContractActivity draft = fileDraft(certifiedHome(), "合同.pdf");

        rows(draft, R.id.rv_files).get(0).findViewById(R.id.btn_delete_left).performClick();
        confirm(draft.getString(R.string.delete_file_check));
        waitFor(() -> documents(draft) == 0);
        assertEquals("", text(draft, R.id.et_contract_theme));
        click(draft, R.id.btn_confirm);
        assertEquals(draft.getString(R.string.contract_theme_not_null), lastToast());
        type(draft, R.id.et_contract_theme, "采购合同");
        click(draft, R.id.btn_confirm);
        assertEquals(draft.getString(R.string.no_upload_file), lastToast());

        addFiles(draft, "附件.pdf");
        assertEquals("采购合同", text(draft, R.id.et_contract_theme));
        click(draft, R.id.cb_originator);
        click(draft, R.id.btn_confirm);
        assertEquals(draft.getString(R.string.no_signer), lastToast());
        assertFalse(draft.isFinishing());

        click(draft, R.id.cb_originator);
        click(draft, R.id.btn_confirm);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(draft.getString(R.string.continued), text(ask.findViewById(R.id.tv_dialog_sure)));
        confirm(draft.getString(R.string.no_sign));
        waitFor(draft::isFinishing);
        SignContractWebViewActivity sign = next(draft, SignContractWebViewActivity.class);
        assertEquals("采购合同", detail(sign.getIntent().getStringExtra("signContractId")).getContractName());
    }

    @Test
    public void atMostTenSignersBesideTheOriginatorAndInOrderOnlyTheFirstSigns() throws Exception {
        File sd = storage();
        file(sd, "Documents/合同.pdf", 1000);
        CreateContractActivity draft = fileDraft(certifiedHome(), "合同.pdf");
        for (int i = 0; i < 11; i++) {
            addByHand(draft, "签署人" + i, newPhone());
        }
        click(draft, R.id.btn_confirm);
        assertEquals(draft.getString(R.string.signer_to_much), lastToast());

        rows(draft, R.id.rv_person).get(0).findViewById(R.id.tv_contact_operate).performClick();
        click(draft, R.id.btn_confirm);
        waitFor(draft::isFinishing);
        SignContractWebViewActivity sign = next(draft, SignContractWebViewActivity.class);
        List<ContractSignerBean> parties = detail(sign.getIntent().getStringExtra("signContractId")).getSignerBeanList();
        assertEquals(11, parties.size());
        assertEquals(1, parties.get(0).getState());
        for (int i = 1; i < 11; i++) {
            assertEquals(2, parties.get(i).getState());
        }
    }

    @Test
    public void signerListKeepsOneEntryPerPhoneAndMergesTheSavedContactChoice() throws Exception {
        File sd = storage();
        file(sd, "Documents/合同.pdf", 1000);
        MainActivity main = certifiedHome();
        String first = newPhone();
        String second = newPhone();
        saveContact("王五", first);
        saveContact("钱八", second);
        PhoneContacts phone = phoneContacts();
        phone.add("7", "李四", "138 0013 8000", "+86 139 0013 9000");
        phone.add("8", "我", me);
        CreateContractActivity draft = fileDraft(main, "合同.pdf");

        String byHand = newPhone();
        addByHand(draft, "赵六", byHand);
        addByHand(draft, "赵六", byHand);
        pickPhoneContact(draft, "8");
        assertEquals(draft.getString(R.string.already_contract_signer), lastToast());
        pickPhoneContact(draft, "7");
        popupRows(R.id.rv_contacts).get(1).findViewById(R.id.ll_contacts).performClick();
        assertEquals(Arrays.asList(byHand, "13900139000"), signerPhones(draft));

        chooseSaved(draft, first, second);
        assertEquals(Arrays.asList(byHand, "13900139000", first, second), signerPhones(draft));
        // Unticking a saved contact drops it; signers added otherwise stay.
        chooseSaved(draft, second);
        assertEquals(Arrays.asList(byHand, "13900139000", second), signerPhones(draft));
    }

    @Test
    public void subjectFollowsTheDocumentNamesUntilEditedByHand() throws Exception {
        File sd = storage();
        for (String name : new String[]{"甲", "乙", "丙", "丁"}) {
            file(sd, "Documents/" + name + ".pdf", 1000);
        }
        CreateContractActivity draft = fileDraft(certifiedHome(), "甲.pdf", "乙.pdf");
        assertEquals("甲,乙", text(draft, R.id.et_contract_theme));

        rows(draft, R.id.rv_files).get(1).findViewById(R.id.btn_delete_left).performClick();
        confirm(draft.getString(R.string.delete_file_check));
        waitFor(() -> documents(draft) == 1);
        assertEquals("甲", text(draft, R.id.et_contract_theme));
        addFiles(draft, "丙.pdf");
        assertEquals("甲,丙", text(draft, R.id.et_contract_theme));

        type(draft, R.id.et_contract_theme, "我的合同");
        addFiles(draft, "丁.pdf");
        assertEquals("我的合同", text(draft, R.id.et_contract_theme));
    }

    @Test
    public void expiredLoginInTheDraftGoesBackToLogin() throws Exception {
        File sd = storage();
        file(sd, "Documents/合同.pdf", 1000);
        CreateContractActivity draft = fileDraft(certifiedHome(), "合同.pdf");
        SpUtils.putValue("user_token", "expired");

        rows(draft, R.id.rv_files).get(0).findViewById(R.id.btn_delete_left).performClick();
        confirm(draft.getString(R.string.delete_file_check));
        waitFor(draft::isFinishing);
        assertEquals(draft.getString(R.string.logon_failure), lastToast());
        assertEquals(1, documents(draft));
        started(draft, LoginActivity.class);
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Signs a new user in, starts the app from its launcher and certifies the user the way the home
     * tab sends an uncertified one there: the launch menu asks to certify first, and
     * CertificationActivity checks the face and submits the name and ID number to the server.
     * Returns the home screen, whose launch menu then opens.
     */
    private MainActivity certifiedHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS);
        me = signIn();
        MainActivity main = next(launch(), MainActivity.class);
        click(main, R.id.ll_contract_launch);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.certification_first), text(ask.findViewById(R.id.tv_dialog_content)));
        ask.findViewById(R.id.tv_dialog_sure).performClick();
        CertificationActivity certification = next(main, CertificationActivity.class);
        type(certification, R.id.et_real_name, "张三");
        type(certification, R.id.et_id_number, "11010119900101" + me.substring(7));
        click(certification, R.id.btn_certification);
        waitFor(() -> certification.findViewById(R.id.wv_face_check).getVisibility() == View.VISIBLE);
        click(certification, R.id.btn_certification);
        waitFor(certification::isFinishing);
        assertTrue(SpUtils.getValue("certification", false));
        return main;
    }

    /** Opens the file picker from the launch menu and makes a draft of the named files. */
    private static CreateContractActivity fileDraft(MainActivity main, String... names) {
        click(main, R.id.ll_contract_launch);
        tapMenu(R.id.tv_use_local_file);
        FileSelectActivity select = filePicker(main);
        for (String name : names) {
            check(select, name);
        }
        click(select, R.id.btn_select_file);
        waitFor(select::isFinishing);
        return next(select, CreateContractActivity.class);
    }

    /** The file picker the given screen opened, once it has listed the storage. */
    private static FileSelectActivity filePicker(Activity from) {
        FileSelectActivity select = next(from, FileSelectActivity.class);
        ExpandableListView list = select.findViewById(R.id.expand_listview);
        waitFor(() -> list.getExpandableListAdapter().getChildrenCount(1) > 0);
        return select;
    }

    /** Adds the named files through the draft's add-file menu. */
    private static void addFiles(CreateContractActivity draft, String... names) {
        int before = documents(draft);
        click(draft, R.id.iv_add_file);
        tapMenu(R.id.tv_use_local_file_v2);
        FileSelectActivity select = filePicker(draft);
        for (String name : names) {
            check(select, name);
        }
        click(select, R.id.btn_select_file);
        answer(draft, select);
        waitFor(() -> documents(draft) == before + names.length);
    }

    /** The template list the launch menu opened, once the server's templates are in. */
    private static ModelSelectActivity templates(MainActivity main) {
        ModelSelectActivity models = next(main, ModelSelectActivity.class);
        waitFor(() -> models.findViewById(R.id.btn_select_model).getVisibility() == View.VISIBLE);
        return models;
    }

    /** Chooses the named template and makes its draft. */
    private static CreateContractActivity templateDraft(ModelSelectActivity models, String name) {
        for (View row : rows(models, R.id.rv_model_list)) {
            TextView label = row.findViewById(R.id.tv_model);
            if (label != null && name.equals(label.getText().toString())) {
                row.performClick();
            }
        }
        layout(models);
        click(models, R.id.btn_select_model);
        waitFor(models::isFinishing);
        return next(models, CreateContractActivity.class);
    }

    /** Ticks the first images of the picker's grid and confirms. */
    private static void pickImages(MultiImageSelectorActivity picker, int count) {
        GridView grid = picker.findViewById(R.id.gv_images);
        List<View> cells = rows(picker, R.id.gv_images);
        for (int i = 0; i < count; i++) {
            grid.performItemClick(cells.get(i), i, i);
        }
        click(picker, R.id.tv_select_commit);
    }

    /**
     * CameraTrickActivity, opened from the given screen, asks the camera app for a photo; the
     * camera app writes one where it is told and answers OK. Returns the photo's file name.
     */
    private static String takePhoto(Activity from) throws IOException {
        CameraTrickActivity trick = next(from, CameraTrickActivity.class);
        Intent capture = shadowOf(trick).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String name = output.getLastPathSegment();
        image(new File(AppPaths.getDirPhotoPath()), name);
        shadowOf(trick).receiveResult(capture, Activity.RESULT_OK, null);
        answer(from, trick);
        return name;
    }

    /** Waits until the screen is started that the server's answer opens, then starts it. */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        waitFor(() -> {
            Intent intent = shadowOf(from).peekNextStartedActivity();
            return intent != null && intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName());
        });
        return next(from, type);
    }

    /** Hands the result that screen finished with to the screen that started it, as Android does. */
    private static void answer(Activity from, Activity screen) {
        idle();
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    private static void openSignerMenu(CreateContractActivity draft, int entry) {
        click(draft, R.id.rl_signer_person);
        tapMenu(entry);
    }

    /** Adds a signer through AddContactActivity in its hand-add mode. */
    private static void addByHand(CreateContractActivity draft, String name, String phone) {
        openSignerMenu(draft, R.id.tv_handle_add);
        AddContactActivity add = next(draft, AddContactActivity.class);
        type(add, R.id.et_name, name);
        type(add, R.id.et_phone, phone);
        click(add, R.id.btn_add_contact);
        answer(draft, add);
    }

    /** The phone's contacts app answers the pick with the contact of that id. */
    private static void pickPhoneContact(CreateContractActivity draft, String id) {
        openSignerMenu(draft, R.id.tv_local_add_signer);
        Intent pick = shadowOf(draft).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(draft).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id)));
        idle();
    }

    /** Saves a contact on the server as the contacts screen does (AddContactActivity). */
    private static void saveContact(String name, String phone) {
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        type(add, R.id.et_name, name);
        type(add, R.id.et_phone, phone);
        click(add, R.id.btn_add_contact);
        waitFor(add::isFinishing);
    }

    /** Opens the saved contacts from the draft, leaves exactly the given phones ticked and confirms. */
    private static void chooseSaved(CreateContractActivity draft, String... phones) {
        openSignerMenu(draft, R.id.tv_contact_add_signer);
        SelectSignerActivity select = next(draft, SelectSignerActivity.class);
        waitFor(() -> select.findViewById(R.id.pb_loading_users).getVisibility() != View.VISIBLE
                && !rows(select, R.id.rv_contact_list).isEmpty());
        List<String> wanted = Arrays.asList(phones);
        for (View row : rows(select, R.id.rv_contact_list)) {
            boolean ticked = ((CheckBox) row.findViewById(R.id.cb_select_signer)).isChecked();
            if (ticked != wanted.contains(text(row.findViewById(R.id.tv_contact_phone)))) {
                row.findViewById(R.id.ll_signer_item).performClick();
            }
        }
        click(select, R.id.btn_confirm);
        answer(draft, select);
    }

    /** The rows of a list in the popup shown last. */
    private static List<View> popupRows(int listId) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 720, 2000);
        ViewGroup list = content.findViewById(listId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> signerPhones(CreateContractActivity draft) {
        List<String> phones = new ArrayList<>();
        for (View row : rows(draft, R.id.rv_person)) {
            phones.add(text(row.findViewById(R.id.tv_contact_phone)));
        }
        return phones;
    }

    private static int documents(CreateContractActivity draft) {
        return ((RecyclerView) draft.findViewById(R.id.rv_files)).getAdapter().getItemCount();
    }

    private static String loaded(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** Confirms the dialog shown last, after checking its question. */
    private static void confirm(String question) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, text(dialog.findViewById(R.id.tv_dialog_content)));
        dialog.findViewById(R.id.tv_dialog_sure).performClick();
        idle();
    }

    /** The contract as the server now holds it (the detail call of the app's API). */
    private static ContractBean detail(String contractId) throws IOException {
        Map<String, Object> fields = new HashMap<>();
        fields.put("contract_id", contractId);
        ContractEntity entity = ApiClient.getRetrofit().create(ApiService.class).getContractDetail(fields).execute().body();
        assertEquals(0, entity.result_code);
        return entity.contractBean;
    }

    private static String image(File dir, String path) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getAbsolutePath();
    }

    /** The device's media store, holding the given images (what the picker lists). */
    private static void gallery(String... paths) {
        Robolectric.setupContentProvider(MediaStoreImages.class, MediaStore.AUTHORITY).images.addAll(Arrays.asList(paths));
    }

    private static PhoneContacts phoneContacts() {
        return Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an entry of the popup menu shown last. */
    private static void tapMenu(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
        idle();
    }

    /** Lays the screen out as a tall device would, so list rows exist. */
    private static void layout(Activity activity) {
        idle();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 4000);
    }

    /** The rows a list shows now. */
    private static List<View> rows(Activity activity, int listId) {
        layout(activity);
        ViewGroup list = activity.findViewById(listId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Ticks, or unticks, the file of that name in the file picker's two groups. */
    private static void check(FileSelectActivity select, String name) {
        ExpandableListView list = select.findViewById(R.id.expand_listview);
        list.expandGroup(0);
        list.expandGroup(1);
        for (View row : rows(select, R.id.expand_listview)) {
            TextView label = row.findViewById(R.id.textChild);
            if (label != null && name.equals(label.getText().toString())) {
                row.findViewById(R.id.cb_select_file).performClick();
                return;
            }
        }
        fail("no file " + name);
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The device's shared storage, mounted, where the file picker looks. */
    private static File storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Environment.getExternalStorageDirectory();
    }

    private static File file(File dir, String path, int size) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** The device's media store as the gallery fills it: image paths in the DATA column. */
    public static class MediaStoreImages extends ContentProvider {
        final List<String> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : images) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone's contacts provider: a picked contact's id, then its phone rows. */
    public static class PhoneContacts extends ContentProvider {
        private final Map<String, String> names = new HashMap<>();
        private final Map<String, List<String>> numbers = new HashMap<>();

        void add(String id, String name, String... phones) {
            names.put(id, name);
            numbers.put(id, Arrays.asList(phones));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if ("contacts".equals(uri.getPathSegments().get(0))) {
                MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID});
                contact.addRow(new Object[]{uri.getLastPathSegment()});
                return contact;
            }
            String id = args != null ? args[0] : selection.substring(selection.indexOf('=') + 1).trim();
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            for (String number : numbers.get(id)) {
                phones.addRow(new Object[]{number, names.get(id)});
            }
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

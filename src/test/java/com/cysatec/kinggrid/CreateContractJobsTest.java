/*
 * Drives the contract-making flows end to end through the real screens. The home tab's launch menu
 * leads through the file picker, the image picker, the camera step or the template list to a
 * CreateContractActivity draft, which then gains and loses documents and signers and is launched.
 * Each test follows the chain of screens each step opens, hands results back to the screen that
 * asked, and waits for asynchronous updates before asserting on views, toasts and dialogs. Later
 * tests pin the rules beneath: picker limits, a subject that follows document names, signer limits
 * and de-duplication, expired logins, and answers arriving after a screen has closed. The me field
 * holds the signed-in phone for comparisons.
 */
package com.cysatec.kinggrid;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.cysatec.kinggrid.UI.AddContactActivity;
import com.cysatec.kinggrid.UI.CameraTrickActivity;
import com.cysatec.kinggrid.UI.CreateContractActivity;
import com.cysatec.kinggrid.UI.FileSelectActivity;
import com.cysatec.kinggrid.UI.MainActivity;
import com.cysatec.kinggrid.UI.ModelSelectActivity;
import com.cysatec.kinggrid.UI.SelectSignerActivity;
import com.cysatec.kinggrid.UI.SignContractWebViewActivity;
import com.cysatec.kinggrid.UI.WebViewActivity;
import com.cysatec.kinggrid.entity.ContractBean;
import com.cysatec.kinggrid.entity.ContractSignerBean;
import com.cysatec.kinggrid.multiImageSelector.MultiImageSelectorActivity;
import com.cysatec.kinggrid.utils.AppPaths;
import com.cysatec.kinggrid.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

    // ------------------------------------------------------------------ jobs

    @Test
    public void localFilesMakeADraft() throws Exception {
        // Files are placed in three folders, yet each of the picker's first two groups lists
        // exactly one child, so not every file appears in every group.
        file("tencent/QQfile_recv/租赁合同.pdf", 2048);
        file("tencent/MicroMsg/Download/readme.txt", 10);
        file("Documents/附件.docx", 4096);
        MainActivity main = certifiedHome();

        click(main, R.id.ll_contract_launch);
        tapInPopup(R.id.tv_use_local_file);
        FileSelectActivity select = filePicker(main);
        ExpandableListView list = select.findViewById(R.id.expand_listview);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
        chooseFiles(select, "租赁合同.pdf", "附件.docx");
        // The picker finishes itself once the chosen files are handed on, and only then is the
        // draft it started checked.
        waitFor(select::isFinishing);

        CreateContractActivity draft = next(select, CreateContractActivity.class);
        // The subject joins the chosen file names, without extensions and separated by commas, in
        // the order they were ticked. The originator phone is the signed-in user's.
        assertEquals("租赁合同,附件", text(draft, R.id.et_contract_theme));
        assertEquals(me, text(draft, R.id.tv_originator_phone));
        assertEquals(2, rows(draft.findViewById(R.id.rv_files)).size());
    }

    @Test
    public void galleryImagesAndACameraPhotoEachMakeADraft() throws Exception {
        // The images sit on the emulated external storage, and the MediaStoreImages provider below
        // lists them to the picker.
        File sd = Environment.getExternalStorageDirectory();
        gallery(image(sd, "DCIM/a.jpg"), image(sd, "DCIM/b.jpg"));
        MainActivity main = certifiedHome();

        click(main, R.id.ll_contract_launch);
        tapInPopup(R.id.tv_use_pic_upload);
        MultiImageSelectorActivity picker = next(main, MultiImageSelectorActivity.class);
        pickImages(picker, 2);
        // The picker's result goes back to the home screen, which then opens a draft with both
        // images as documents, named a and b in the subject.
        answer(main, picker);
        CreateContractActivity draft = next(main, CreateContractActivity.class);
        assertEquals(2, rows(draft.findViewById(R.id.rv_files)).size());
        assertEquals("a,b", text(draft, R.id.et_contract_theme));

        click(main, R.id.ll_contract_launch);
        tapInPopup(R.id.tv_take_pic_upload);
        // The camera entry of the same menu goes through CameraTrickActivity. That draft holds one
        // document, and its subject is the photo's file name without its extension.
        String photo = takePhoto(main);
        CreateContractActivity photoDraft = next(main, CreateContractActivity.class);
        assertEquals(1, rows(photoDraft.findViewById(R.id.rv_files)).size());
        assertEquals(photo.substring(0, photo.lastIndexOf('.')), text(photoDraft, R.id.et_contract_theme));
    }

    @Test
    public void templateMakesADraftWithItsDocumentsAndSigners() throws Exception {
        MainActivity main = certifiedHome();
        ModelSelectActivity models = templates(main);
        List<String> names = new ArrayList<>();
        // Rows without a tv_model view are skipped, so only template names are collected.
        for (View row : rows(models.findViewById(R.id.rv_model_list))) {
            if (row.findViewById(R.id.tv_model) != null) {
                names.add(text(row.findViewById(R.id.tv_model)));
            }
        }
        assertEquals(Arrays.asList("房屋租赁合同", "劳动合同", "采购合同（需审核）"), names);
        // The rental template's draft takes the template name as its subject, holds its one
        // document with the add-file button hidden, uses sequential order, ticks the originator,
        // and brings one preset signer, already ticked.
        CreateContractActivity draft = templateDraft(models, "房屋租赁合同");

        assertEquals("房屋租赁合同", text(draft, R.id.et_contract_theme));
        assertEquals(1, rows(draft.findViewById(R.id.rv_files)).size());
        assertEquals(View.GONE, draft.findViewById(R.id.iv_add_file).getVisibility());
        assertEquals(draft.getString(R.string.contract_sign_order), text(draft, R.id.tv_order));
        assertTrue(((CheckBox) draft.findViewById(R.id.cb_originator)).isChecked());
        List<View> signers = rows(draft.findViewById(R.id.rv_person));
        assertEquals(1, signers.size());
        assertEquals("13900000001", text(signers.get(0).findViewById(R.id.tv_contact_phone)));
        assertTrue(((CheckBox) signers.get(0).findViewById(R.id.cb_signer)).isChecked());
    }

    @Test
    public void draftTakesFilesImagesAndAPhotoUpToFiveDeletesAndShowsThem() throws Exception {
        file("Documents/合同.pdf", 1000);
        file("Download/补充.xlsx", 1000);
        File sd = Environment.getExternalStorageDirectory();
        gallery(image(sd, "DCIM/a.jpg"), image(sd, "DCIM/b.jpg"));
        // The draft starts with one document, and each step below adds to it toward the limit of
        // five.
        CreateContractActivity draft = fileDraft(certifiedHome(), "合同.pdf");

        addFiles(draft, "补充.xlsx");

        // With two documents already in the draft, the image picker is told to allow at most three
        // more: 5 − 2 = 3.
        click(draft, R.id.iv_add_file);
        tapInPopup(R.id.tv_use_pic_upload_v2);
        MultiImageSelectorActivity picker = next(draft, MultiImageSelectorActivity.class);
        assertEquals(3, picker.getIntent().getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
        pickImages(picker, 2);
        answer(draft, picker);
        waitFor(() -> documents(draft) == 4);

        click(draft, R.id.iv_add_file);
        tapInPopup(R.id.tv_take_pic_upload_v2);
        // The photo brings the count to five, the limit, which hides the add-file button.
        takePhoto(draft);
        waitFor(() -> documents(draft) == 5);
        assertEquals(View.GONE, draft.findViewById(R.id.iv_add_file).getVisibility());

        // The second row is the added spreadsheet. A document that did not come from a template
        // has its edit action disabled, but it can still be viewed.
        View second = rows(draft.findViewById(R.id.rv_files)).get(1);
        assertFalse(second.findViewById(R.id.tv_edit_file).isEnabled());
        second.findViewById(R.id.tv_file_name).performClick();
        WebViewActivity viewer = next(draft, WebViewActivity.class);
        // Tapping the name opens the viewer page under the base URL with the document id, and the
        // file's full name goes along as the title.
        assertTrue(loadedUrl(viewer.findViewById(R.id.webview)).startsWith(draft.getString(R.string.base_url) + "mapi/common/viewer?document_id="));
        assertEquals("补充.xlsx", viewer.getIntent().getStringExtra("signContractName"));

        // Deletion asks first. Once confirmed, the count falls back to four, the subject drops the
        // deleted file's name, and the add button reappears because the draft is under five again.
        second.findViewById(R.id.btn_delete_left).performClick();
        confirm(draft.getString(R.string.delete_file_check));
        waitFor(() -> documents(draft) == 4);
        assertFalse(text(draft, R.id.et_contract_theme).contains("补充"));
        assertEquals(View.VISIBLE, draft.findViewById(R.id.iv_add_file).getVisibility());
    }

    @Test
    public void templateDocumentIsEditedOnline() throws Exception {
        MainActivity main = certifiedHome();
        CreateContractActivity draft = templateDraft(templates(main), "劳动合同");
        // The labour template presets free signing instead of sequential order.
        assertEquals(draft.getString(R.string.contract_sign_freedom), text(draft, R.id.tv_order));

        View first = rows(draft.findViewById(R.id.rv_files)).get(0);
        // A template's document is editable: the edit action opens the online edit page for that
        // document, titled with its .docx name.
        assertTrue(first.findViewById(R.id.tv_edit_file).isEnabled());
        first.findViewById(R.id.tv_edit_file).performClick();
        WebViewActivity editor = next(draft, WebViewActivity.class);
        assertTrue(loadedUrl(editor.findViewById(R.id.webview)).startsWith(draft.getString(R.string.base_url) + "mapi/page/edit?document_id="));
        assertEquals("劳动合同.docx", editor.getIntent().getStringExtra("signContractName"));
    }

    @Test
    public void signersAreAddedByHandFromThePhoneAndFromSavedContactsAndRemoved() throws Exception {
        file("Documents/合同.pdf", 1000);
        MainActivity main = certifiedHome();
        String saved = newPhone();
        // The contact is saved before the draft opens, so the saved-contacts screen can list it.
        saveContact("王五", saved);
        CreateContractActivity draft = fileDraft(main, "合同.pdf");

        String byHand = newPhone();
        addByHand(draft, "赵六", byHand);
        // Adding the user's own phone is refused with a toast because the originator is already a
        // party.
        addByHand(draft, "自己", me);
        assertEquals(draft.getString(R.string.already_contract_signer), lastToast());
        // The phone contact's spaced number joins the list as the eleven digits 13800138000.
        pickPhoneContact(draft, phoneContact("7", "李四", "138 0013 8000"));
        SelectSignerActivity select = selectSigners(draft);
        // Exactly one saved contact is listed, the one saved above.
        waitFor(() -> rows(select.findViewById(R.id.rv_contact_list)).size() == 1);
        rows(select.findViewById(R.id.rv_contact_list)).get(0).findViewById(R.id.ll_signer_item).performClick();
        click(select, R.id.btn_confirm);
        answer(draft, select);
        // Signers keep the order they were added in: by hand, from the phone, then from saved
        // contacts.
        assertEquals(Arrays.asList(byHand, "13800138000", saved), signerPhones(draft));

        // A row's operate action removes that signer, and removing the middle one keeps the order
        // of the others.
        rows(draft.findViewById(R.id.rv_person)).get(1).findViewById(R.id.tv_contact_operate).performClick();
        assertEquals(Arrays.asList(byHand, saved), signerPhones(draft));
    }

    @Test
    public void launchSendsSubjectMessageOrderAndWhoSignsThenTheOriginatorSigns() throws Exception {
        file("Documents/合同.pdf", 1000);
        CreateContractActivity draft = fileDraft(certifiedHome(), "合同.pdf");
        String signer = newPhone();
        String copy = newPhone();
        addByHand(draft, "赵六", signer);
        addByHand(draft, "孙七", copy);
        // Unticking the second party's signer box makes that party a copy recipient who does not
        // sign.
        rows(draft.findViewById(R.id.rv_person)).get(1).findViewById(R.id.cb_signer).performClick();
        type(draft, R.id.et_contract_theme, "租赁合同2024");
        type(draft, R.id.et_message, "请尽快签署");
        // The order row opens a dialog, and choosing free signing changes the order label.
        click(draft, R.id.rl_order);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_freedom_sign).performClick();
        assertEquals(draft.getString(R.string.contract_sign_freedom), text(draft, R.id.tv_order));

        // Launching finishes the draft and opens the signing page for the originator, with
        // signWebSort 1, the signing title and the sign page URL.
        click(draft, R.id.btn_confirm);
        waitFor(draft::isFinishing);
        SignContractWebViewActivity sign = next(draft, SignContractWebViewActivity.class);
        assertEquals(1, sign.getIntent().getIntExtra("signWebSort", 0));
        assertEquals(sign.getString(R.string.contract_sign_title), text(sign, R.id.tv_title));
        assertTrue(loadedUrl(sign.findViewById(R.id.webview)).startsWith(sign.getString(R.string.base_url) + "mapi/page/sign?t="));

        // The recorded contract carries the subject and message as typed and lists the originator
        // first, then the added parties in list order.
        ContractBean launched = contract(sign.getIntent().getStringExtra("signContractId"));
        assertEquals("租赁合同2024", launched.getContractName());
        assertEquals("请尽快签署", launched.getContractDetailSenderBean().getContractMessage());
        List<ContractSignerBean> parties = launched.getSignerBeanList();
        assertEquals(Arrays.asList("张三", signer, copy), Arrays.asList(parties.get(0).getSignerName(),
                parties.get(1).getSignerName(), parties.get(2).getSignerName()));
        // Free order: both signers may sign at once (1); the copy recipient only waits (2).
        assertEquals(Arrays.asList(1, 1, 2), Arrays.asList(parties.get(0).getState(), parties.get(1).getState(), parties.get(2).getState()));
    }

    @Test
    public void templateChosenToAddGivesTheDraftItsDocuments() throws Exception {
        file("Documents/合同.pdf", 1000);
        CreateContractActivity draft = fileDraft(certifiedHome(), "合同.pdf");
        // The draft asks for templates to add as its add-file menu's template entry does.
        draft.startActivityForResult(new Intent(draft, ModelSelectActivity.class).putExtra("addFile", true)
                .putExtra("addedFileNum", documents(draft)), 105);
        ModelSelectActivity models = next(draft, ModelSelectActivity.class);
        ViewGroup list = models.findViewById(R.id.rv_model_list);
        // The template list fills asynchronously, so the test waits for the row before tapping it.
        waitFor(() -> row(list, R.id.tv_model, "房屋租赁合同") != null);
        row(list, R.id.tv_model, "房屋租赁合同").performClick();
        layout(list);
        click(models, R.id.btn_select_model);
        answer(draft, models);
        // The template's document joins the existing one, for two in all.
        waitFor(() -> documents(draft) == 2);
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void pickersNeedAChoiceAndTakeAtMostFiveFilesOfAtMostFiveMegabytes() throws Exception {
        // Six small files are one more than the five-file limit. edge.pdf is exactly 5 242 880
        // bytes and big.pdf one byte more, which pins the size bound as inclusive.
        for (int i = 1; i <= 6; i++) {
            file("Documents/f" + i + ".pdf", 100);
        }
        file("Documents/edge.pdf", 5242880);
        file("Documents/big.pdf", 5242881);
        MainActivity main = certifiedHome();

        ModelSelectActivity models = templates(main);
        // Confirming with no template chosen only shows a toast and leaves the list open.
        click(models, R.id.btn_select_model);
        assertEquals(models.getString(R.string.no_selected_model_2), lastToast());
        assertFalse(models.isFinishing());

        click(main, R.id.ll_contract_launch);
        tapInPopup(R.id.tv_use_local_file);
        FileSelectActivity select = filePicker(main);
        // The file picker with nothing ticked likewise refuses with a toast.
        click(select, R.id.btn_select_file);
        assertEquals(select.getString(R.string.no_select_file), lastToast());
        for (int i = 1; i <= 6; i++) {
            check(select, "f" + i + ".pdf");
        }
        // With all six ticked, the pick is refused with the file-count toast.
        click(select, R.id.btn_select_file);
        assertEquals(select.getString(R.string.file_num), lastToast());
        // Unticking f5 and f6 leaves four, but ticking big.pdf makes five, and the oversized file
        // is refused.
        check(select, "f5.pdf");
        check(select, "f6.pdf");
        check(select, "big.pdf");
        click(select, R.id.btn_select_file);
        assertEquals(select.getString(R.string.file_size_to_large), lastToast());
        // Unticking big.pdf and f4 and ticking edge.pdf leaves f1, f2, f3 and edge.pdf: four
        // files, with edge.pdf exactly at the size limit and accepted.
        check(select, "big.pdf");
        check(select, "f4.pdf");
        check(select, "edge.pdf");
        click(select, R.id.btn_select_file);
        waitFor(select::isFinishing);
        CreateContractActivity draft = next(select, CreateContractActivity.class);
        assertEquals(4, documents(draft));

        // Adding counts the documents the draft has: 4 + 2 is too many.
        click(draft, R.id.iv_add_file);
        tapInPopup(R.id.tv_use_local_file_v2);
        FileSelectActivity add = filePicker(draft);
        // f5 and f6 never reached the draft, so they can be ticked again here. The refused picker
        // stays open instead of returning them.
        check(add, "f5.pdf");
        check(add, "f6.pdf");
        click(add, R.id.btn_select_file);
        assertEquals(add.getString(R.string.file_num), lastToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void theTickedFileIsTakenWhenAnotherFolderHasOneOfTheSameName() throws Exception {
        // Two files share a name: the one in the first group's folder is one byte over the size
        // limit, while the one in Documents is small.
        file("tencent/QQfile_recv/合同.pdf", 5242881);
        file("tencent/MicroMsg/Download/readme.txt", 10);
        file("Documents/合同.pdf", 1000);
        MainActivity main = certifiedHome();

        click(main, R.id.ll_contract_launch);
        tapInPopup(R.id.tv_use_local_file);
        FileSelectActivity select = filePicker(main);
        ExpandableListView list = select.findViewById(R.id.expand_listview);
        // Both groups are expanded so that both rows with that name exist and can be found.
        list.expandGroup(0);
        list.expandGroup(1);
        List<View> named = new ArrayList<>();
        for (View row : rows(list)) {
            TextView label = row.findViewById(R.id.textChild);
            if (label != null && "合同.pdf".equals(text(label))) {
                named.add(row);
            }
        }
        assertEquals(2, named.size());
        // The small one among all files, not the too large common file of that name.
        named.get(1).findViewById(R.id.cb_select_file).performClick();
        // One document results, with no size toast, so the ticked row's own file was taken rather
        // than the first file matching its name.
        click(select, R.id.btn_select_file);
        waitFor(select::isFinishing);
        assertEquals(1, documents(next(select, CreateContractActivity.class)));
    }

    @Test
    public void launchNeedsSubjectDocumentAndSomeoneWhoSignsAndAsksWhenNoOtherSigner() throws Exception {
        file("Documents/合同.pdf", 1000);
        file("Documents/附件.pdf", 1000);
        CreateContractActivity draft = fileDraft(certifiedHome(), "合同.pdf");

        // Deleting the only document also empties the subject, since the subject follows the
        // document names.
        rows(draft.findViewById(R.id.rv_files)).get(0).findViewById(R.id.btn_delete_left).performClick();
        confirm(draft.getString(R.string.delete_file_check));
        waitFor(() -> documents(draft) == 0);
        assertEquals("", text(draft, R.id.et_contract_theme));
        // Launch checks run in order: a subject first, then at least one document.
        click(draft, R.id.btn_confirm);
        assertEquals(draft.getString(R.string.contract_theme_not_null), lastToast());
        type(draft, R.id.et_contract_theme, "采购合同");
        click(draft, R.id.btn_confirm);
        assertEquals(draft.getString(R.string.no_upload_file), lastToast());

        // The subject typed by hand survives adding a file.
        addFiles(draft, "附件.pdf");
        assertEquals("采购合同", text(draft, R.id.et_contract_theme));
        // Unticking the originator leaves nobody who signs, which blocks the launch with a toast.
        click(draft, R.id.cb_originator);
        click(draft, R.id.btn_confirm);
        assertEquals(draft.getString(R.string.no_signer), lastToast());
        assertFalse(draft.isFinishing());

        // With the originator signing again but no other signer, launch asks instead of refusing.
        // Continuing still creates the contract and opens the signing page.
        click(draft, R.id.cb_originator);
        click(draft, R.id.btn_confirm);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(draft.getString(R.string.continued), text(ask.findViewById(R.id.tv_dialog_sure)));
        confirm(draft.getString(R.string.no_sign));
        waitFor(draft::isFinishing);
        SignContractWebViewActivity sign = next(draft, SignContractWebViewActivity.class);
        assertEquals("采购合同", contract(sign.getIntent().getStringExtra("signContractId")).getContractName());
    }

    @Test
    public void atMostTenSignersBesideTheOriginatorAndInOrderOnlyTheFirstSigns() throws Exception {
        file("Documents/合同.pdf", 1000);
        CreateContractActivity draft = fileDraft(certifiedHome(), "合同.pdf");
        // Eleven signers besides the originator exceed the limit of ten.
        for (int i = 0; i < 11; i++) {
            addByHand(draft, "签署人" + i, newPhone());
        }
        click(draft, R.id.btn_confirm);
        assertEquals(draft.getString(R.string.signer_to_much), lastToast());

        // Removing one leaves ten, which is allowed, and the contract then has eleven parties.
        rows(draft.findViewById(R.id.rv_person)).get(0).findViewById(R.id.tv_contact_operate).performClick();
        click(draft, R.id.btn_confirm);
        waitFor(draft::isFinishing);
        SignContractWebViewActivity sign = next(draft, SignContractWebViewActivity.class);
        List<ContractSignerBean> parties = contract(sign.getIntent().getStringExtra("signContractId")).getSignerBeanList();
        assertEquals(11, parties.size());
        // In sequential order only the first party, the originator, may sign now; every later
        // party waits.
        assertEquals(1, parties.get(0).getState());
        for (int i = 1; i < 11; i++) {
            assertEquals(2, parties.get(i).getState());
        }
    }

    @Test
    public void signerListKeepsOneEntryPerPhoneAndMergesTheSavedContactChoice() throws Exception {
        file("Documents/合同.pdf", 1000);
        MainActivity main = certifiedHome();
        String first = newPhone();
        String second = newPhone();
        saveContact("王五", first);
        saveContact("钱八", second);
        CreateContractActivity draft = fileDraft(main, "合同.pdf");

        String byHand = newPhone();
        addByHand(draft, "赵六", byHand);
        // The same hand-added phone entered twice yields only one entry.
        addByHand(draft, "赵六", byHand);
        // Picking the user's own phone from the phone's contacts is refused as well.
        pickPhoneContact(draft, phoneContact("8", "我", me));
        assertEquals(draft.getString(R.string.already_contract_signer), lastToast());
        // A contact with two numbers opens a popup to choose between them. Its second row is
        // chosen and joins the list as 13900139000.
        pickPhoneContact(draft, phoneContact("7", "李四", "138 0013 8000", "+86 139 0013 9000"));
        rows(latestPopup().getContentView().findViewById(R.id.rv_contacts)).get(1).findViewById(R.id.ll_contacts).performClick();
        assertEquals(Arrays.asList(byHand, "13900139000"), signerPhones(draft));

        // Ticking two saved contacts appends both after the earlier signers.
        chooseSaved(draft, first, second);
        assertEquals(Arrays.asList(byHand, "13900139000", first, second), signerPhones(draft));
        // Unticking a saved contact drops it; signers added otherwise stay.
        chooseSaved(draft, second);
        assertEquals(Arrays.asList(byHand, "13900139000", second), signerPhones(draft));
    }

    @Test
    public void subjectFollowsTheDocumentNamesUntilEditedByHand() throws Exception {
        for (String name : new String[]{"甲", "乙", "丙", "丁"}) {
            file("Documents/" + name + ".pdf", 1000);
        }
        CreateContractActivity draft = fileDraft(certifiedHome(), "甲.pdf", "乙.pdf");
        assertEquals("甲,乙", text(draft, R.id.et_contract_theme));

        rows(draft.findViewById(R.id.rv_files)).get(1).findViewById(R.id.btn_delete_left).performClick();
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
        file("Documents/合同.pdf", 1000);
        CreateContractActivity draft = fileDraft(certifiedHome(), "合同.pdf");
        // The token expires after the draft has opened, so the deletion is the first call that
        // meets it.
        expireToken();

        rows(draft.findViewById(R.id.rv_files)).get(0).findViewById(R.id.btn_delete_left).performClick();
        confirm(draft.getString(R.string.delete_file_check));
        // The refused call sends the user back to login, and the document stays in the draft.
        assertBackToLogin(draft);
        assertEquals(1, documents(draft));
    }

    /** A handed-over file's upload fails after the user has left the picker: the failure is dropped. */
    @Test
    public void anUploadFailingAfterThePickerClosedIsDropped() throws Exception {
        // The picker is built with a FilePath extra so it receives a file directly. Inside
        // failInTransport it is paused, stopped and destroyed, and awaitAnswers then lets the
        // pending call complete after the activity is gone.
        SpUtils.putValue("certification", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSelectActivity.class)
                .putExtra("FilePath", file("Download/合同.pdf", 1000).getPath());
        failInTransport(() -> Robolectric.buildActivity(FileSelectActivity.class, intent).setup().pause().stop().destroy());
        awaitAnswers();
    }

    @Test
    public void uploadAnsweredAfterTheHomeScreenClosedOpensNoDraft() throws Exception {
        gallery(image(Environment.getExternalStorageDirectory(), "DCIM/a.jpg"));
        // The home screen is built through a controller here, not through certifiedHome, so the
        // test can destroy it itself.
        me = signIn();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, started(launch(), MainActivity.class)).setup();
        MainActivity main = home.get();
        certify(main);
        click(main, R.id.ll_contract_launch);
        tapInPopup(R.id.tv_use_pic_upload);
        MultiImageSelectorActivity picker = next(main, MultiImageSelectorActivity.class);
        pickImages(picker, 1);
        // Inside the block on server, the picker's result is delivered and the home screen is
        // destroyed before the block ends.
        synchronized (server) {
            answer(main, picker);
            home.pause().stop().destroy();
        }
        awaitAnswers();
        // After the answers are through, the destroyed home screen must not have started a draft.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void cameraOpensWithSharedStorageUnmounted() throws Exception {
        MainActivity main = certifiedHome();
        // Even with external storage unmounted, the camera entry must still open
        // CameraTrickActivity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(main, R.id.ll_contract_launch);
        tapInPopup(R.id.tv_take_pic_upload);
        started(main, CameraTrickActivity.class);
    }

    // ------------------------------------------------------------------ helpers

    /** Signs a new user in, starts the app from its launcher and certifies the user; returns the home screen. */
    private MainActivity certifiedHome() throws Exception {
        // The signed-in phone is kept in me for tests that compare the originator.
        me = signIn();
        MainActivity main = home();
        certify(main);
        return main;
    }

    /** Opens the file picker from the launch menu and makes a draft of the named files. */
    private static CreateContractActivity fileDraft(MainActivity main, String... names) {
        click(main, R.id.ll_contract_launch);
        tapInPopup(R.id.tv_use_local_file);
        FileSelectActivity select = filePicker(main);
        chooseFiles(select, names);
        // The picker finishes after handing the files on, and the draft is the screen it started.
        waitFor(select::isFinishing);
        return next(select, CreateContractActivity.class);
    }

    /** Ticks the named files in the file picker and confirms. */
    private static void chooseFiles(FileSelectActivity select, String... names) {
        // check toggles a box, so each name should be given only once.
        for (String name : names) {
            check(select, name);
        }
        click(select, R.id.btn_select_file);
    }

    /** The file picker the given screen opened, once it has listed the storage. */
    private static FileSelectActivity filePicker(Activity from) {
        FileSelectActivity select = next(from, FileSelectActivity.class);
        ExpandableListView list = select.findViewById(R.id.expand_listview);
        // Group 1 fills asynchronously. Waiting until it has a child means check can find the
        // files.
        waitFor(() -> list.getExpandableListAdapter().getChildrenCount(1) > 0);
        return select;
    }

    /** Adds the named files through the draft's add-file menu. */
    private static void addFiles(CreateContractActivity draft, String... names) {
        // The count before adding tells the wait when all the named files have arrived.
        int before = documents(draft);
        click(draft, R.id.iv_add_file);
        tapInPopup(R.id.tv_use_local_file_v2);
        FileSelectActivity select = filePicker(draft);
        chooseFiles(select, names);
        // The picker's result goes back to the draft, which then adds the files.
        answer(draft, select);
        waitFor(() -> documents(draft) == before + names.length);
    }

    /** Ticks the first images of the picker's grid and confirms. */
    private static void pickImages(MultiImageSelectorActivity picker, int count) {
        GridView grid = picker.findViewById(R.id.gv_images);
        // Cells are the grid's child views, so count must not exceed the cells laid out.
        List<View> cells = rows(picker.findViewById(R.id.gv_images));
        for (int i = 0; i < count; i++) {
            // performItemClick fires the grid's item listener as a tap would, with position and id
            // both i.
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
        // The trick screen starts an image-capture intent with an output URI. The test plays the
        // camera app by writing a JPEG under the photo folder, named after the URI's last segment,
        // and answering RESULT_OK.
        Intent capture = shadowOf(trick).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String name = output.getLastPathSegment();
        image(new File(AppPaths.getDirPhotoPath()), name);
        shadowOf(trick).receiveResult(capture, Activity.RESULT_OK, null);
        // The trick screen's own result then goes back to the screen that opened it.
        answer(from, trick);
        return name;
    }

    private static void openSignerMenu(CreateContractActivity draft, int entry) {
        // Opens the signer row's popup menu and taps the given entry.
        click(draft, R.id.rl_signer_person);
        tapInPopup(entry);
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

    /** The phone's contacts app answers the pick with that contact. */
    private static void pickPhoneContact(CreateContractActivity draft, Uri contact) {
        openSignerMenu(draft, R.id.tv_local_add_signer);
        // The contacts app is never run; its pick intent is answered directly with the given
        // contact URI.
        Intent pick = shadowOf(draft).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(draft).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        // Idling lets the draft handle the result before the caller asserts.
        idle();
    }

    /** Opens the saved contacts from the draft, leaves exactly the given phones ticked and confirms. */
    private static void chooseSaved(CreateContractActivity draft, String... phones) {
        SelectSignerActivity select = selectSigners(draft);
        // The list fills asynchronously, so the test waits until it has rows.
        waitFor(() -> !rows(select.findViewById(R.id.rv_contact_list)).isEmpty());
        List<String> wanted = Arrays.asList(phones);
        for (View row : rows(select.findViewById(R.id.rv_contact_list))) {
            boolean ticked = ((CheckBox) row.findViewById(R.id.cb_select_signer)).isChecked();
            // A row is tapped only when its ticked state differs from whether its phone is wanted,
            // so rows already in the right state stay untouched.
            if (ticked != wanted.contains(text(row.findViewById(R.id.tv_contact_phone)))) {
                row.findViewById(R.id.ll_signer_item).performClick();
            }
        }
        click(select, R.id.btn_confirm);
        answer(draft, select);
    }

    private static List<String> signerPhones(CreateContractActivity draft) {
        List<String> phones = new ArrayList<>();
        // Reads each signer row's phone in display order.
        for (View row : rows(draft.findViewById(R.id.rv_person))) {
            phones.add(text(row.findViewById(R.id.tv_contact_phone)));
        }
        return phones;
    }

    private static int documents(CreateContractActivity draft) {
        // The document count is the adapter's item count, not the number of rows laid out.
        return ((RecyclerView) draft.findViewById(R.id.rv_files)).getAdapter().getItemCount();
    }

    /** Confirms the dialog shown last, after checking its question. */
    private static void confirm(String question) {
        // The dialog text is checked first so the test confirms the right question.
        assertEquals(question, text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)));
        confirmDialog();
    }

    private static String image(File dir, String path) throws IOException {
        File file = new File(dir, path);
        // Missing parent folders are created so nested paths such as DCIM/a.jpg can be written.
        file.getParentFile().mkdirs();
        // A blank 64 by 48 JPEG is enough to be a readable image file.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getAbsolutePath();
    }

    /** The device's media store, holding the given images (what the picker lists). */
    private static void gallery(String... paths) {
        // Registers the provider under the media store authority so the image picker's queries
        // there return these paths.
        Robolectric.setupContentProvider(MediaStoreImages.class, MediaStore.AUTHORITY).images.addAll(Arrays.asList(paths));
    }

    /** Ticks, or unticks, the file of that name in the file picker's two groups. */
    private static void check(FileSelectActivity select, String name) {
        ExpandableListView list = select.findViewById(R.id.expand_listview);
        // Both groups are expanded first so their child rows exist to search.
        list.expandGroup(0);
        list.expandGroup(1);
        // The first matching row wins, so a name listed in both groups always hits the earlier
        // group's row.
        for (View row : rows(select.findViewById(R.id.expand_listview))) {
            TextView label = row.findViewById(R.id.textChild);
            if (label != null && name.equals(label.getText().toString())) {
                row.findViewById(R.id.cb_select_file).performClick();
                return;
            }
        }
        fail("no file " + name);
    }

    /** The device's media store as the gallery fills it: image paths in the DATA column. */
    public static class MediaStoreImages extends ContentProvider {
        /**
         * Paths added through gallery, kept in the order added.
         */
        final List<String> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI, projection, selection and sort are all ignored: every stored path comes
            // back, one row each, under the single DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : images) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations do nothing and return null or 0.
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

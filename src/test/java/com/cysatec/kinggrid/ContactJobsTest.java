package com.cysatec.kinggrid;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysatec.kinggrid.UI.AddContactActivity;
import com.cysatec.kinggrid.UI.ContactDetailActivity;
import com.cysatec.kinggrid.UI.CreateContractActivity;
import com.cysatec.kinggrid.UI.GeneralContactActivity;
import com.cysatec.kinggrid.UI.LoginActivity;
import com.cysatec.kinggrid.UI.MainActivity;
import com.cysatec.kinggrid.UI.ModelSelectActivity;
import com.cysatec.kinggrid.UI.SelectSignerActivity;
import com.cysatec.kinggrid.camera.CameraManager;
import com.cysatec.kinggrid.camera.QRScannerActivity;
import com.cysatec.kinggrid.entity.BaseEntity;
import com.cysatec.kinggrid.entity.ContactUserBean;
import com.cysatec.kinggrid.entity.UserBean;
import com.cysatec.kinggrid.network.ApiClient;
import com.cysatec.kinggrid.user.ContactUserCacheManager;
import com.cysatec.kinggrid.utils.QrCodeUtils;
import com.cysatec.kinggrid.utils.SpUtils;
import com.cysatec.kinggrid.widget.TabLayoutView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 9: the contact jobs (GeneralContactActivity from the Me tab, AddContactActivity by hand, from the phone's
 * contacts and by scanning a contact card, delete, detail, and choosing signers for a contract being made).
 */
public class ContactJobsTest extends AppTest {

    // ------------------------------------------------------------------ jobs

    @Test
    public void listComesFromTheServerIntoTheCacheAndIsSearched() throws Exception {
        signIn();
        saveAtServer("王小明", "13800000001");
        saveAtServer("李雷", "13800000002");
        GeneralContactActivity contacts = openContacts();
        waitFor(() -> shown(contacts).size() == 2);
        assertEquals(2, ContactUserCacheManager.getInstance().queryAll().size());

        search(contacts, "李");
        waitFor(() -> shown(contacts).equals(Collections.singletonList("李雷")));

        search(contacts, "赵");
        waitFor(() -> contacts.findViewById(R.id.tv_empty_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, contacts.findViewById(R.id.rv_contact_list).getVisibility());
    }

    @Test
    public void addContactByHand() throws Exception {
        signIn();
        ActivityController<GeneralContactActivity> list = contactsScreen();
        fromAddMenu(list.get(), R.id.ll_hand_add);
        AddContactActivity add = opened(AddContactActivity.class);
        type(add, R.id.et_name, "韩梅梅");
        type(add, R.id.et_phone, "13800000003");
        click(add, R.id.btn_add_contact);
        waitFor(add::isFinishing);

        assertEquals(Collections.singletonList("韩梅梅"), serverNames(""));
        ContactUserBean cached = ContactUserCacheManager.getInstance().queryAll().get(0);
        assertEquals("13800000003", cached.getPhone());
        assertTrue(cached.getId() > 0);
        list.pause().resume();
        assertEquals(Collections.singletonList("韩梅梅"), shown(list.get()));
    }

    @Test
    public void addContactFromThePhonesContacts() throws Exception {
        signIn();
        grant(Manifest.permission.READ_CONTACTS);
        GeneralContactActivity contacts = contactsScreen().get();
        fromAddMenu(contacts, R.id.ll_contacts_add);
        ShadowActivity.IntentForResult pick = startedForResult(contacts, Intent.ACTION_PICK);
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());

        Uri picked = pickContact("7", "韩梅梅", "+86 138 0000 0003");
        shadowOf(contacts).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        AddContactActivity add = opened(AddContactActivity.class);
        assertEquals("韩梅梅", text(add, R.id.et_name));
        assertEquals("13800000003", text(add, R.id.et_phone));
        click(add, R.id.btn_add_contact);
        waitFor(add::isFinishing);
        assertEquals(Collections.singletonList("韩梅梅"), serverNames(""));
    }

    @Test
    public void addContactByScanningItsQrCard() throws Exception {
        signIn();
        grant(Manifest.permission.CAMERA);
        GeneralContactActivity contacts = contactsScreen().get();
        fromAddMenu(contacts, R.id.ll_scan_code_add);
        QRScannerActivity scanner = opened(QRScannerActivity.class);

        showToCamera(QrCodeUtils.parseUserInfoToJson("周杰", "13800000004"));
        assertTrue(scanner.isFinishing());
        AddContactActivity add = opened(AddContactActivity.class);
        assertEquals("周杰", text(add, R.id.et_name));
        assertEquals("13800000004", text(add, R.id.et_phone));
        click(add, R.id.btn_add_contact);
        waitFor(add::isFinishing);
        assertEquals(Collections.singletonList("周杰"), serverNames(""));
        assertNothingOpened();
    }

    @Test
    public void deleteContactAfterConfirming() throws Exception {
        signIn();
        saveAtServer("王小明", "13800000001");
        saveAtServer("李雷", "13800000002");
        ActivityController<GeneralContactActivity> list = contactsScreen();
        GeneralContactActivity contacts = list.get();
        waitFor(() -> shown(contacts).size() == 2);

        deleteRow(contacts, "李雷");
        // The screen is left and shown again (refilled from the cache) before the server answers.
        list.pause().resume();
        assertEquals(Arrays.asList("王小明", "李雷"), shown(contacts));
        waitFor(() -> shown(contacts).equals(Collections.singletonList("王小明")));
        assertEquals(Collections.singletonList("王小明"), serverNames(""));
        assertEquals(1, ContactUserCacheManager.getInstance().queryAll().size());
    }

    @Test
    public void contactDetailFromARow() throws Exception {
        signIn();
        saveAtServer("李雷", "13800000002");
        GeneralContactActivity contacts = openContacts();
        waitFor(() -> shown(contacts).size() == 1);
        row(contacts, "李雷").findViewById(R.id.ll_user_item).performClick();
        ContactDetailActivity detail = opened(ContactDetailActivity.class);
        assertEquals("李雷", text(detail, R.id.tv_contact_name));
        assertEquals("13800000002", text(detail, R.id.tv_contact_phone));
    }

    @Test
    public void chooseSignersFromSavedContacts() throws Exception {
        String me = signIn();
        certify(me);
        saveAtServer("王小明", "13800000001");
        saveAtServer("李雷", "13800000002");
        CreateContractActivity create = draftFromTemplate("房屋租赁合同");
        SelectSignerActivity select = chooseSigners(create);
        waitFor(() -> shown(select).size() == 2);

        search(select, "李");
        waitFor(() -> shown(select).equals(Collections.singletonList("李雷")));
        row(select, "李雷").performClick();
        returnSigners(create, select);
        // The template's own signer stays; the ticked contact joins, marked to sign.
        assertEquals(Arrays.asList("承租方", "李雷"), shown(create));
        assertTrue(((CheckBox) row(create, "李雷").findViewById(R.id.cb_signer)).isChecked());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void addChecksNameAndPhoneAndShowsTheServersRefusal() throws Exception {
        signIn();
        saveAtServer("李雷", "13800000002");
        fromAddMenu(contactsScreen().get(), R.id.ll_hand_add);
        AddContactActivity add = opened(AddContactActivity.class);
        String[][] cases = {
                {"", "13800000005", "username_not_null"},
                {"一二三四五六七八九十一二三四五六", "13800000005", "username_to_long"},
                {"一二三四五六七八九十一二三四五", "", "userphone_not_null"},
                {"韩梅梅", "1380000000", "userphone_error"},
        };
        for (String[] c : cases) {
            type(add, R.id.et_name, c[0]);
            type(add, R.id.et_phone, c[1]);
            ShadowToast.reset();
            click(add, R.id.btn_add_contact);
            int id = add.getResources().getIdentifier(c[2], "string", add.getPackageName());
            assertEquals(add.getString(id), lastToast());
        }
        type(add, R.id.et_phone, "13800000002");
        click(add, R.id.btn_add_contact);
        waitFor(() -> "该联系人已存在".equals(lastToast()));
        assertFalse(add.isFinishing());
        assertEquals(Collections.singletonList("李雷"), serverNames(""));
    }

    @Test
    public void severalNumbersOfAPhoneContactAreOfferedToChooseFrom() throws Exception {
        signIn();
        grant(Manifest.permission.READ_CONTACTS);
        GeneralContactActivity contacts = contactsScreen().get();
        fromAddMenu(contacts, R.id.ll_contacts_add);
        ShadowActivity.IntentForResult pick = startedForResult(contacts, Intent.ACTION_PICK);
        Uri picked = pickContact("8", "韩梅梅", "010 6000 0000", "138 0000 0006");
        shadowOf(contacts).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        RecyclerView numbers = latestPopup().getContentView().findViewById(R.id.rv_contacts);
        layout(numbers);
        assertEquals(2, numbers.getChildCount());
        numbers.getChildAt(1).findViewById(R.id.ll_contacts).performClick();
        AddContactActivity add = opened(AddContactActivity.class);
        assertEquals("韩梅梅", text(add, R.id.et_name));
        assertEquals("13800000006", text(add, R.id.et_phone));
    }

    @Test
    public void scannerOpenedAfterTheCameraGrantTakesOnlyContactCards() throws Exception {
        signIn();
        GeneralContactActivity contacts = contactsScreen().get();
        fromAddMenu(contacts, R.id.ll_scan_code_add);
        ShadowActivity.PermissionsRequest request = shadowOf(contacts).getLastRequestedPermission();
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        grant(Manifest.permission.CAMERA);
        contacts.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        QRScannerActivity scanner = opened(QRScannerActivity.class);

        showToCamera(QrCodeUtils.parseContractIdToJson("C1"));
        assertEquals(scanner.getString(R.string.qr_code_not_contact), lastToast());
        assertFalse(scanner.isFinishing());
        assertNothingOpened();

        showToCamera(QrCodeUtils.parseUserInfoToJson("周杰", "13800000004"));
        AddContactActivity add = opened(AddContactActivity.class);
        click(add, R.id.btn_add_contact);
        waitFor(add::isFinishing);
        // Back to the contact list, not to a new home screen.
        assertNothingOpened();
    }

    @Test
    public void withoutNetworkTheListComesFromTheCache() throws Exception {
        signIn();
        saveAtServer("李雷", "13800000002");
        GeneralContactActivity online = openContacts();
        waitFor(() -> shown(online).size() == 1);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        GeneralContactActivity offline = openContacts();
        assertEquals(offline.getString(R.string.no_network), lastToast());
        assertEquals(Collections.singletonList("李雷"), shown(offline));
    }

    @Test
    public void serverRefusalsShowTheirMessageAndALostSessionGoesToLogin() throws Exception {
        signIn();
        saveAtServer("李雷", "13800000002");
        GeneralContactActivity first = openContacts();
        GeneralContactActivity second = openContacts();
        waitFor(() -> shown(first).size() == 1 && shown(second).size() == 1);
        deleteRow(first, "李雷");
        waitFor(() -> serverNames("").isEmpty());
        deleteRow(second, "李雷");
        waitFor(() -> "联系人不存在".equals(lastToast()));
        assertFalse(second.isFinishing());

        SpUtils.putValue("user_token", "expired");
        search(second, "");
        waitFor(second::isFinishing);
        assertEquals(second.getString(R.string.logon_failure), lastToast());
        opened(LoginActivity.class);
    }

    @Test
    public void signersAlreadyOnTheContractComeTickedAndUntickingDropsThem() throws Exception {
        String me = signIn();
        certify(me);
        saveAtServer("王小明", "13800000001");
        saveAtServer("李雷", "13800000002");
        CreateContractActivity create = draftFromTemplate("房屋租赁合同");
        SelectSignerActivity select = chooseSigners(create);
        waitFor(() -> shown(select).size() == 2);
        row(select, "王小明").performClick();
        row(select, "李雷").performClick();
        returnSigners(create, select);
        assertEquals(Arrays.asList("承租方", "王小明", "李雷"), shown(create));

        SelectSignerActivity again = chooseSigners(create);
        waitFor(() -> shown(again).size() == 2);
        assertTrue(((CheckBox) row(again, "王小明").findViewById(R.id.cb_select_signer)).isChecked());
        assertTrue(((CheckBox) row(again, "李雷").findViewById(R.id.cb_select_signer)).isChecked());
        row(again, "王小明").performClick();
        returnSigners(create, again);
        assertEquals(Arrays.asList("承租方", "李雷"), shown(create));
    }

    // ------------------------------------------------------------------ helpers

    /** The app as a device starts it with a stored session, then the Me tab's "contacts" row. */
    private static GeneralContactActivity openContacts() throws Exception {
        return contactsScreen().get();
    }

    /** As openContacts, keeping the controller to leave the screen and show it again. */
    private static ActivityController<GeneralContactActivity> contactsScreen() throws Exception {
        launch();
        MainActivity main = opened(MainActivity.class);
        TabLayoutView tabs = main.findViewById(R.id.tabview);
        tabs.getChildAt(2).performClick();
        idle();
        click(main, R.id.rl_general_contact);
        ActivityController<GeneralContactActivity> screen = Robolectric.buildActivity(GeneralContactActivity.class,
                startedIntent(GeneralContactActivity.class)).setup();
        idle();
        waitFor(() -> screen.get().findViewById(R.id.pb_loading_users).getVisibility() != View.VISIBLE);
        return screen;
    }

    /**
     * As AppTest.next; but Robolectric keeps one stack of started intents for the whole app, where a permission
     * request made meanwhile (MainActivity's, after the update check) may lie on top: takes the latest for that screen.
     */
    private static <T extends Activity> T opened(Class<T> type) {
        return Robolectric.buildActivity(type, startedIntent(type)).setup().get();
    }

    private static Intent startedIntent(Class<? extends Activity> type) {
        List<Intent> started = startedSoFar();
        for (Intent intent : started) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started, only " + started);
    }

    /** The latest request for a result with that action (null: for SelectSignerActivity). */
    private static ShadowActivity.IntentForResult startedForResult(Activity from, String action) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (action == null ? started.intent.getComponent() != null
                    && SelectSignerActivity.class.getName().equals(started.intent.getComponent().getClassName())
                    : action.equals(started.intent.getAction())) {
                return started;
            }
        }
        throw new AssertionError("not started: " + action);
    }

    private static void assertNothingOpened() {
        for (Intent intent : startedSoFar()) {
            assertEquals("started " + intent, null, intent.getComponent());
        }
    }

    /** Takes every intent started since the last look, latest first. */
    private static List<Intent> startedSoFar() {
        List<Intent> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(intent);
        }
        return started;
    }

    /** The add button's menu, then one of its rows. */
    private static void fromAddMenu(Activity screen, int row) {
        click(screen, R.id.iv_add);
        latestPopup().getContentView().findViewById(row).performClick();
        idle();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void search(Activity screen, String keyword) {
        EditText field = screen.findViewById(R.id.et_contact_search);
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The row's delete button, then the confirm dialog's confirm. */
    private static void deleteRow(GeneralContactActivity contacts, String name) {
        row(contacts, name).findViewById(R.id.tv_contact_operate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_sure).performClick();
    }

    /** The names the screen's contact list shows, top to bottom (empty when the list is hidden). */
    private static List<String> shown(Activity screen) {
        int listId = screen instanceof CreateContractActivity ? R.id.rv_person : R.id.rv_contact_list;
        RecyclerView list = screen.findViewById(listId);
        List<String> names = new ArrayList<>();
        if (list.getVisibility() != View.VISIBLE) {
            return names;
        }
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_contact_name)).getText().toString());
        }
        return names;
    }

    private static View row(Activity screen, String name) {
        int listId = screen instanceof CreateContractActivity ? R.id.rv_person : R.id.rv_contact_list;
        RecyclerView list = screen.findViewById(listId);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_contact_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The device's contacts provider answers a pick: the picked contact and its phone rows. */
    private static Uri pickContact(String id, String name, String... numbers) {
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
        RoboCursor contactRow = new RoboCursor();
        contactRow.setColumnNames(Collections.singletonList("_id"));
        contactRow.setResults(new Object[][]{{id}});
        RoboCursor phoneRows = new RoboCursor();
        phoneRows.setColumnNames(Arrays.asList("data1", "display_name"));
        Object[][] rows = new Object[numbers.length][];
        for (int i = 0; i < numbers.length; i++) {
            rows[i] = new Object[]{numbers[i], name};
        }
        phoneRows.setResults(rows);
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        shadowOf(resolver).setCursor(contact, contactRow);
        shadowOf(resolver).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneRows);
        return contact;
    }

    /** Holds a QR code of the text before the open camera: one NV21 preview frame through ShadowCamera. */
    private static void showToCamera(String text) throws Exception {
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height, hints);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        idle();
    }

    private static ApiService api() {
        return ApiClient.getRetrofit().create(ApiService.class);
    }

    /** A contact saved at the server by the signed-in user (as another device of theirs would). */
    private static void saveAtServer(String name, String phone) throws Exception {
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("name", name);
        fields.put("phone", phone);
        UserBean saved = api().addUserContact(fields).execute().body();
        assertEquals(0, saved.resultCode);
    }

    private static List<String> serverNames(String keyword) {
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("keyword", keyword);
        List<String> names = new ArrayList<>();
        try {
            for (ContactUserBean c : api().getUserContacts(fields).execute().body().contactList) {
                names.add(c.getName());
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        return names;
    }

    /**
     * Certifies the signed-in user at the server (the submit CertificationActivity ends with), then logs in again
     * through LoginActivity, which stores the certification.
     */
    private static void certify(String phone) throws Exception {
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("real_name", "张三");
        fields.put("id_code", "110101" + phone + "X");
        BaseEntity answer = api().submitUserCertificationInfo(fields).execute().body();
        assertEquals(0, answer.result_code);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user, phone);
        type(login, R.id.et_psw, "abc12345");
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
        assertTrue(SpUtils.getValue("certification", false));
    }

    /** Home tab's launch menu, "use a template", the named template: the draft's CreateContractActivity. */
    private static CreateContractActivity draftFromTemplate(String templateName) throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        launch();
        MainActivity main = opened(MainActivity.class);
        click(main, R.id.ll_contract_launch);
        latestPopup().getContentView().findViewById(R.id.tv_use_model).performClick();
        ModelSelectActivity models = opened(ModelSelectActivity.class);
        RecyclerView list = models.findViewById(R.id.rv_model_list);
        waitFor(() -> models.findViewById(R.id.pb_loading_create).getVisibility() != View.VISIBLE);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_model);
            if (name != null && templateName.equals(name.getText().toString())) {
                list.getChildAt(i).findViewById(R.id.rl_model_select).performClick();
            }
        }
        idle();
        layout(list);
        click(models, R.id.btn_select_model);
        waitFor(models::isFinishing);
        return opened(CreateContractActivity.class);
    }

    private static ShadowActivity.IntentForResult signerRequest;

    private static SelectSignerActivity chooseSigners(CreateContractActivity create) {
        click(create, R.id.rl_signer_person);
        latestPopup().getContentView().findViewById(R.id.tv_contact_add_signer).performClick();
        idle();
        signerRequest = startedForResult(create, null);
        return Robolectric.buildActivity(SelectSignerActivity.class, signerRequest.intent).setup().get();
    }

    /** Confirms the choice; Android hands the result back to the contract being made. */
    private static void returnSigners(CreateContractActivity create, SelectSignerActivity select) {
        click(select, R.id.btn_confirm);
        assertTrue(select.isFinishing());
        shadowOf(create).receiveResult(signerRequest.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        idle();
    }
}

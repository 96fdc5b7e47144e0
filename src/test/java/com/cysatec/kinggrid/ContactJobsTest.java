/*
 * Robolectric tests drive the contact screens end to end against the stub server from AppTest.
 * Each test signs in, seeds contacts through the server, opens the list through the home screen
 * and acts on rows, menus, popups and dialogs. It then checks that three views agree: the rows on
 * screen, the ContactUserCacheManager cache and the server's own list read back through the API.
 * Server answers arrive asynchronously, so checks on them poll with waitFor. The private helpers
 * at the end locate each screen's list, read row names, drain started intents and query the server
 * directly.
 */
package com.cysatec.kinggrid;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.cysatec.kinggrid.UI.AddContactActivity;
import com.cysatec.kinggrid.UI.ContactDetailActivity;
import com.cysatec.kinggrid.UI.CreateContractActivity;
import com.cysatec.kinggrid.UI.GeneralContactActivity;
import com.cysatec.kinggrid.UI.MainActivity;
import com.cysatec.kinggrid.UI.SelectSignerActivity;
import com.cysatec.kinggrid.camera.QRScannerActivity;
import com.cysatec.kinggrid.entity.ContactUserBean;
import com.cysatec.kinggrid.user.ContactUserCacheManager;
import com.cysatec.kinggrid.utils.QrCodeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
        saveContact("王小明", "13800000001");
        saveContact("李雷", "13800000002");
        GeneralContactActivity contacts = openContacts();
        // The list fills only once the server answers, so the test polls until both seeded
        // contacts appear as rows.
        waitFor(() -> shown(contacts).size() == 2);
        assertEquals(2, ContactUserCacheManager.getInstance().queryAll().size());

        search(contacts, R.id.et_contact_search, "李");
        waitFor(() -> shown(contacts).equals(Collections.singletonList("李雷")));
        // A search answer narrows only what is shown; the cache keeps both contacts rather than
        // being replaced by the one match.
        assertEquals(2, ContactUserCacheManager.getInstance().queryAll().size());

        search(contacts, R.id.et_contact_search, "赵");
        // A keyword matching nobody hides the list and shows the empty view, so shown() would
        // return an empty list here.
        waitFor(() -> contacts.findViewById(R.id.tv_empty_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, contacts.findViewById(R.id.rv_contact_list).getVisibility());
    }

    @Test
    public void addContactByHand() throws Exception {
        signIn();
        // The controller is kept so the screen can be paused and resumed after the add screen
        // closes.
        ActivityController<GeneralContactActivity> list = contactsScreen();
        fromAddMenu(list.get(), R.id.ll_hand_add);
        AddContactActivity add = next(list.get(), AddContactActivity.class);
        type(add, R.id.et_name, "韩梅梅");
        type(add, R.id.et_phone, "13800000003");
        click(add, R.id.btn_add_contact);
        // The add screen finishes only after the server accepts the contact, so its finishing
        // marks the end of the request.
        waitFor(add::isFinishing);

        assertEquals(Collections.singletonList("韩梅梅"), serverNames(""));
        ContactUserBean cached = ContactUserCacheManager.getInstance().queryAll().get(0);
        assertEquals("13800000003", cached.getPhone());
        // A positive id shows that the cached entry carries the id assigned by the server, not an
        // unsaved placeholder.
        assertTrue(cached.getId() > 0);
        // Resuming refills the list from the cache, so the new row appears without another fetch.
        list.pause().resume();
        assertEquals(Collections.singletonList("韩梅梅"), shown(list.get()));
    }

    @Test
    public void addContactFromThePhonesContactsChoosingAmongSeveralNumbers() throws Exception {
        signIn();
        GeneralContactActivity contacts = openContacts();
        fromAddMenu(contacts, R.id.ll_contacts_add);
        // The menu's phone-contacts row starts a pick for a result on the Contacts content URI,
        // and that request is taken from the queue here.
        ShadowActivity.IntentForResult pick = startedForResult(contacts, Intent.ACTION_PICK);
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        shadowOf(contacts).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(phoneContact("7", "韩梅梅", "+86 138 0000 0003")));
        AddContactActivity add = next(contacts, AddContactActivity.class);
        assertEquals("韩梅梅", text(add, R.id.et_name));
        // The picked number "+86 138 0000 0003" reaches the phone field as "13800000003": the
        // country prefix and the spaces are stripped.
        assertEquals("13800000003", text(add, R.id.et_phone));
        click(add, R.id.btn_add_contact);
        waitFor(add::isFinishing);
        assertEquals(Collections.singletonList("韩梅梅"), serverNames(""));

        // A contact with several numbers: they are offered to choose from.
        fromAddMenu(contacts, R.id.ll_contacts_add);
        pick = startedForResult(contacts, Intent.ACTION_PICK);
        shadowOf(contacts).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(phoneContact("8", "李雷", "010 6000 0000", "138 0000 0006")));
        // With two numbers, the screen opens a popup listing both instead of going straight to the
        // add screen.
        List<View> numbers = rows(latestPopup().getContentView().findViewById(R.id.rv_contacts));
        assertEquals(2, numbers.size());
        numbers.get(1).findViewById(R.id.ll_contacts).performClick();
        AddContactActivity chosen = next(contacts, AddContactActivity.class);
        assertEquals("李雷", text(chosen, R.id.et_name));
        // The second number, "138 0000 0006", fills the field as "13800000006" once its spaces are
        // removed.
        assertEquals("13800000006", text(chosen, R.id.et_phone));
    }

    @Test
    public void addContactByScanningItsQrCard() throws Exception {
        signIn();
        GeneralContactActivity contacts = openContacts();
        fromAddMenu(contacts, R.id.ll_scan_code_add);
        QRScannerActivity scanner = next(contacts, QRScannerActivity.class);

        // The camera is shown a user share URL built by QrCodeUtils, which is the format the
        // scanner accepts as a contact card.
        showToCamera(QrCodeUtils.getUserShareUrl("周杰", "13800000004"));
        assertTrue(scanner.isFinishing());
        AddContactActivity add = next(scanner, AddContactActivity.class);
        assertEquals("周杰", text(add, R.id.et_name));
        assertEquals("13800000004", text(add, R.id.et_phone));
        click(add, R.id.btn_add_contact);
        waitFor(add::isFinishing);
        assertEquals(Collections.singletonList("周杰"), serverNames(""));
        // After saving, no further screen was started, so control returns to the contact list.
        assertNothingOpened();
    }

    @Test
    public void deleteContactAfterConfirming() throws Exception {
        signIn();
        saveContact("王小明", "13800000001");
        saveContact("李雷", "13800000002");
        ActivityController<GeneralContactActivity> list = contactsScreen();
        GeneralContactActivity contacts = list.get();
        waitFor(() -> shown(contacts).size() == 2);

        // The screen is left and shown again (refilled from the cache) before the server answers:
        // the server answers once it has its lock back (StubServer handles requests synchronized).
        synchronized (server) {
            deleteRow(contacts, "李雷");
            list.pause().resume();
            // Both rows still show after resume because the cache has not yet heard of the delete.
            assertEquals(Arrays.asList("王小明", "李雷"), shown(contacts));
        }
        // Once the lock is released, the server answers and the deleted row disappears from the
        // screen.
        waitFor(() -> shown(contacts).equals(Collections.singletonList("王小明")));
        assertEquals(Collections.singletonList("王小明"), serverNames(""));
        // The delete's answer also removes the entry from the cache, leaving one.
        assertEquals(1, ContactUserCacheManager.getInstance().queryAll().size());
    }

    @Test
    public void contactDetailFromARow() throws Exception {
        signIn();
        saveContact("李雷", "13800000002");
        GeneralContactActivity contacts = openContacts();
        waitFor(() -> shown(contacts).size() == 1);
        // Tapping the row's item area, not its operate button, opens the detail screen.
        row(contacts, "李雷").findViewById(R.id.ll_user_item).performClick();
        ContactDetailActivity detail = next(contacts, ContactDetailActivity.class);
        assertEquals("李雷", text(detail, R.id.tv_contact_name));
        assertEquals("13800000002", text(detail, R.id.tv_contact_phone));
    }

    @Test
    public void chooseSignersFromSavedContactsWhichComeTickedAgainAndUntickingDropsThem() throws Exception {
        signIn();
        MainActivity main = home();
        certify(main);
        saveContact("王小明", "13800000001");
        saveContact("李雷", "13800000002");
        // A contract draft is made from the named template; its existing signer row stays first in
        // the list.
        CreateContractActivity create = templateDraft(templates(main), "房屋租赁合同");
        SelectSignerActivity select = selectSigners(create);
        waitFor(() -> shown(select).size() == 2);

        search(select, R.id.et_contact_search, "李");
        waitFor(() -> shown(select).equals(Collections.singletonList("李雷")));
        // The search's answer leaves the other saved contacts in the cache.
        assertEquals(2, ContactUserCacheManager.getInstance().queryAll().size());
        // Tapping a row ticks its select box, and confirm returns the ticked contacts.
        row(select, "李雷").performClick();
        click(select, R.id.btn_confirm);
        // answer hands the selection screen's result back to the contract screen.
        answer(create, select);
        // The template's own signer stays; the ticked contact joins, marked to sign.
        assertEquals(Arrays.asList("承租方", "李雷"), shown(create));
        assertTrue(((CheckBox) row(create, "李雷").findViewById(R.id.cb_signer)).isChecked());

        SelectSignerActivity again = selectSigners(create);
        waitFor(() -> shown(again).size() == 2);
        // Reopening the selection ticks contacts already chosen, and only those.
        assertTrue(((CheckBox) row(again, "李雷").findViewById(R.id.cb_select_signer)).isChecked());
        assertFalse(((CheckBox) row(again, "王小明").findViewById(R.id.cb_select_signer)).isChecked());
        // One tap ticks the unticked contact and the next unticks the chosen one, so the confirmed
        // set swaps them.
        row(again, "王小明").performClick();
        row(again, "李雷").performClick();
        click(again, R.id.btn_confirm);
        answer(create, again);
        assertEquals(Arrays.asList("承租方", "王小明"), shown(create));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void addChecksNameAndPhoneAndShowsTheServersRefusal() throws Exception {
        signIn();
        saveContact("李雷", "13800000002");
        GeneralContactActivity contacts = openContacts();
        fromAddMenu(contacts, R.id.ll_hand_add);
        AddContactActivity add = next(contacts, AddContactActivity.class);
        // Each case holds a name, a phone and the name of the string resource expected as a toast.
        // A fifteen-character name passes the length rule, since the third case fails only on its
        // empty phone, while sixteen characters fail. A twelve-digit phone is rejected as
        // malformed.
        String[][] cases = {
                {"", "13800000005", "username_not_null"},
                {"一二三四五六七八九十一二三四五六", "13800000005", "username_to_long"},
                {"一二三四五六七八九十一二三四五", "", "userphone_not_null"},
                {"韩梅梅", "138000000051", "userphone_error"},
        };
        for (String[] c : cases) {
            type(add, R.id.et_name, c[0]);
            type(add, R.id.et_phone, c[1]);
            // Toasts are cleared so that lastToast reflects only this click.
            ShadowToast.reset();
            click(add, R.id.btn_add_contact);
            // The expected message is looked up by resource name, so the test follows the app's
            // strings as they stand.
            int id = add.getResources().getIdentifier(c[2], "string", add.getPackageName());
            assertEquals(add.getString(id), lastToast());
        }
        // The name left from the last case is kept and paired with the phone of the already saved
        // contact, so the server refuses it as a duplicate. The screen stays open and the server's
        // list is unchanged.
        type(add, R.id.et_phone, "13800000002");
        click(add, R.id.btn_add_contact);
        waitFor(() -> "该联系人已存在".equals(lastToast()));
        assertFalse(add.isFinishing());
        assertEquals(Collections.singletonList("李雷"), serverNames(""));
    }

    @Test
    public void scannerOpenedAfterTheCameraGrantTakesOnlyContactCards() throws Exception {
        signIn();
        // With the camera denied, the scan row must ask for permission before opening the scanner.
        deny(Manifest.permission.CAMERA);
        GeneralContactActivity contacts = openContacts();
        fromAddMenu(contacts, R.id.ll_scan_code_add);
        // Granting the request shows that only the camera permission was asked for, and the
        // scanner then opens.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, answerPermissions(contacts, true));
        QRScannerActivity scanner = next(contacts, QRScannerActivity.class);

        // A contract share URL is not a contact card: it draws a toast and leaves the scanner open
        // with nothing started.
        showToCamera(QrCodeUtils.getContractShareUrl("C1"));
        assertEquals(scanner.getString(R.string.qr_code_not_contact), lastToast());
        assertFalse(scanner.isFinishing());
        assertNothingOpened();

        showToCamera(QrCodeUtils.getUserShareUrl("周杰", "13800000004"));
        AddContactActivity add = next(scanner, AddContactActivity.class);
        click(add, R.id.btn_add_contact);
        waitFor(add::isFinishing);
        // Back to the contact list, not to a new home screen.
        assertNothingOpened();
    }

    @Test
    public void withoutNetworkTheListComesFromTheCache() throws Exception {
        signIn();
        saveContact("李雷", "13800000002");
        GeneralContactActivity online = openContacts();
        waitFor(() -> shown(online).size() == 1);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection when the next screen loads.
        shadowOf(cm).setActiveNetworkInfo(null);
        GeneralContactActivity offline = openContacts();
        assertEquals(offline.getString(R.string.no_network), lastToast());
        // Offline, the list is still filled from the cache saved during the online visit.
        assertEquals(Collections.singletonList("李雷"), shown(offline));
    }

    @Test
    public void serverRefusalsShowTheirMessageAndALostSessionGoesToLogin() throws Exception {
        signIn();
        saveContact("李雷", "13800000002");
        GeneralContactActivity first = openContacts();
        // Two list screens show the same contact, so the second keeps a stale row after the first
        // deletes it.
        GeneralContactActivity second = openContacts();
        waitFor(() -> shown(first).size() == 1 && shown(second).size() == 1);
        deleteRow(first, "李雷");
        waitFor(() -> serverNames("").isEmpty());
        deleteRow(second, "李雷");
        // The second delete reaches the server after the contact is gone and is refused; that
        // message is shown and the screen stays open.
        waitFor(() -> "联系人不存在".equals(lastToast()));
        assertFalse(second.isFinishing());

        expireToken();
        // With the token expired, any list request, here an empty search, fails on the session and
        // must lead to the login screen.
        search(second, R.id.et_contact_search, "");
        assertBackToLogin(second);
    }

    /** The list's request fails after the user has left the screen: the failure is dropped. */
    @Test
    public void aListRequestFailingAfterTheScreenClosedIsDropped() {
        // failInTransport makes requests fail while the screen runs its whole lifecycle.
        // awaitAnswers then lets any late failure be delivered after destroy, and the test passes
        // as long as nothing throws.
        failInTransport(() -> Robolectric.buildActivity(GeneralContactActivity.class).setup().pause().stop().destroy());
        awaitAnswers();
    }

    // ------------------------------------------------------------------ helpers

    /** The app as a device starts it with a stored session, then the Me tab's "contacts" row. */
    private static GeneralContactActivity openContacts() throws Exception {
        return contactsScreen().get();
    }

    /** As openContacts, keeping the controller to leave the screen and show it again. */
    private static ActivityController<GeneralContactActivity> contactsScreen() throws Exception {
        MainActivity main = home();
        // Tab index 2 is the Me tab, whose contacts row starts the list screen.
        tab(main, 2);
        click(main, R.id.rl_general_contact);
        // The list activity is built from the intent that the home screen actually started, since
        // Robolectric records that start without launching the screen.
        ActivityController<GeneralContactActivity> screen = Robolectric.buildActivity(GeneralContactActivity.class,
                started(main, GeneralContactActivity.class)).setup();
        idle();
        // Polling until the loading spinner is hidden means callers get a screen whose first load
        // has ended.
        waitFor(() -> screen.get().findViewById(R.id.pb_loading_users).getVisibility() != View.VISIBLE);
        return screen;
    }

    /** The latest request for a result with that action. */
    private static ShadowActivity.IntentForResult startedForResult(Activity from, String action) {
        ShadowActivity.IntentForResult started;
        // Started-for-result requests are taken from the queue one by one. Those with other
        // actions are dropped, and each one read is gone for later calls.
        while ((started = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (action.equals(started.intent.getAction())) {
                return started;
            }
        }
        throw new AssertionError("not started: " + action);
    }

    /** No screen was started since the last look (the started intents are taken). */
    private static void assertNothingOpened() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Implicit intents, those with no component, are allowed; any explicit screen start
            // since the last drain fails the check.
            assertEquals("started " + intent, null, intent.getComponent());
        }
    }

    /** The add button's menu, then one of its rows. */
    private static void fromAddMenu(Activity screen, int row) {
        click(screen, R.id.iv_add);
        tapInPopup(row);
    }

    /** The row's delete button, then the confirm dialog's confirm. */
    private static void deleteRow(GeneralContactActivity contacts, String name) {
        row(contacts, name).findViewById(R.id.tv_contact_operate).performClick();
        confirmDialog();
    }

    private static ViewGroup contactList(Activity screen) {
        // The contract screen lists its signers in rv_person; every other screen uses
        // rv_contact_list.
        return screen.findViewById(screen instanceof CreateContractActivity ? R.id.rv_person : R.id.rv_contact_list);
    }

    /** The names the screen's contact list shows, top to bottom (empty when the list is hidden). */
    private static List<String> shown(Activity screen) {
        ViewGroup list = contactList(screen);
        List<String> names = new ArrayList<>();
        if (list.getVisibility() != View.VISIBLE) {
            return names;
        }
        for (View row : rows(list)) {
            names.add(text(row, R.id.tv_contact_name));
        }
        return names;
    }

    private static View row(Activity screen, String name) {
        // The lookup matches a row by the text of its name view; a missing row fails with the name
        // in the message.
        View row = row(contactList(screen), R.id.tv_contact_name, name);
        assertNotNull("no row " + name, row);
        return row;
    }

    private static List<String> serverNames(String keyword) {
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("keyword", keyword);
        List<String> names = new ArrayList<>();
        try {
            // The API is called synchronously; an empty keyword returns every contact the server
            // holds for the signed-in user.
            for (ContactUserBean c : api().getUserContacts(fields).execute().body().contactList) {
                names.add(c.getName());
            }
        } catch (java.io.IOException e) {
            // The IOException is rethrown unchecked so this helper can be used inside waitFor
            // lambdas.
            throw new RuntimeException(e);
        }
        return names;
    }
}

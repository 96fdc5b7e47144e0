/*
 * Holds the shared setup and helpers for the app's Robolectric tests. A StubServer starts once per
 * test class and stops after it, while each test starts from a reset device state and ends by
 * draining outstanding server answers on the main looper. Most helpers press real views and then
 * run the main looper, and later screens are built from the intents earlier ones started, taken
 * through takeStarted. Higher-level helpers chain these: signIn registers and then logs in, and
 * certify, templates and selectSigners start from the screens that logIn and the earlier helpers
 * return.
 */
package com.cysatec.kinggrid;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysatec.kinggrid.UI.CertificationActivity;
import com.cysatec.kinggrid.UI.ContractDetailActivity;
import com.cysatec.kinggrid.UI.CreateContractActivity;
import com.cysatec.kinggrid.UI.LoginActivity;
import com.cysatec.kinggrid.UI.MainActivity;
import com.cysatec.kinggrid.UI.ModelSelectActivity;
import com.cysatec.kinggrid.UI.RegisterActivity;
import com.cysatec.kinggrid.UI.SelectSignerActivity;
import com.cysatec.kinggrid.camera.CameraManager;
import com.cysatec.kinggrid.entity.ContractBean;
import com.cysatec.kinggrid.entity.ContractEntity;
import com.cysatec.kinggrid.network.ApiClient;
import com.cysatec.kinggrid.updataAppUtils.util.DownloadState;
import com.cysatec.kinggrid.utils.SpUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the replacement server runs in-process on the app's base_url, and the
 * helpers drive the app's own screens the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Every account the helpers create uses this password, and logIn types it, so only users made
     * with it can log in there.
     */
    protected static final String PASSWORD = "abc12345";
    protected static StubServer server;
    /**
     * Seeded from the clock so that separate runs are unlikely to repeat phone numbers; newPhone
     * increments it before each use.
     */
    private static int phoneSeq = (int) (System.nanoTime() % 1000000);

    @BeforeClass
    public static void startServer() throws Exception {
        // One server for all tests of a class, reached by every helper through this static field.
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The device as each test finds it: the user has allowed what the screens ask for (a test that
     * wants the question denies first), shared storage is mounted and no app update is downloading.
     * FileProvider keeps the folders it resolved for the whole process, but each test gets new app
     * folders from Robolectric: they are resolved anew. ButterKnife takes clicks again once the
     * main looper has run after one, which a test that ended first never let happen.
     */
    @Before
    public void prepareDevice() {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadState.downloadId = -1L;
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Both are private static fields reached by name through reflection, so the lookup fails
        // if a field of that name is absent.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * Lets the server answers still on their way arrive within the test that asked: Retrofit hands
     * them to the main looper, which Robolectric keeps for the next test, where they would run
     * while that test's application is being set up.
     */
    @After
    public void answersArriveInTheirOwnTest() {
        awaitAnswers();
    }

    /** Starts the app as a device does: the manifest's launcher activity (Robolectric made XQApplication). */
    protected static Activity launch() throws Exception {
        // The launch intent comes from the package manager, so the launcher activity is the one
        // the manifest declares; without a launcher entry the intent is null and the next line
        // throws.
        android.content.Context context = XQApplication.getAppContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume and makes the activity visible, so the returned
        // screen has already done anything it does on first showing, such as forwarding at once.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** MainActivity as the launcher opens it for the stored session. */
    protected static MainActivity home() throws Exception {
        // Works only with a stored session; otherwise next times out waiting for MainActivity.
        return next(launch(), MainActivity.class);
    }

    /** Runs the main looper until the server has answered every request so far and the app has taken the answers. */
    protected static void awaitAnswers() {
        // Both conditions are needed: no running calls alone misses callbacks still queued on the
        // looper, and an idle looper alone misses a call still in flight.
        waitFor(() -> requests().runningCallsCount() == 0 && shadowOf(android.os.Looper.getMainLooper()).isIdle());
    }

    /** The app's requests on their way (its OkHttp dispatcher). */
    protected static Dispatcher requests() {
        // The cast holds because the app's Retrofit call factory is its OkHttpClient; the
        // dispatcher counts the asynchronous calls still running.
        return ((OkHttpClient) ApiClient.getRetrofit().callFactory()).dispatcher();
    }

    /**
     * Runs action while the server holds back its answers, then drops every request still on its way as a lost
     * connection does: the app gets each one's transport failure.
     */
    protected static void failInTransport(Runnable action) {
        // The server withholds its answers while this monitor is held, and cancelAll runs inside
        // the same lock, so no request that action begins can be answered first.
        synchronized (server) {
            action.run();
            requests().cancelAll();
        }
    }

    /** Runs the main looper until done holds, for at most 10 s (server answers arrive on it). */
    protected static void waitFor(BooleanSupplier done) {
        assertTrue("timed out", idleUntil(done));
    }

    private static boolean idleUntil(BooleanSupplier done) {
        // The condition is checked first, so one that already holds returns without running the
        // looper; otherwise there are at most 1000 rounds of idle plus a 10 ms sleep, which gives
        // the 10 s, with the idle time on top.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            try {
                // The sleep gives the server's and OkHttp's threads time to answer between looper
                // runs.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Turns an interruption into an unchecked failure, so the helpers built on
                // suppliers need no throws clause.
                throw new RuntimeException(e);
            }
        }
        // Checked once more, so a condition that became true during the last round still counts.
        return done.getAsBoolean();
    }

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A click as a user makes it; the main looper then runs, so ButterKnife takes the next one. */
    protected static void click(Activity activity, int id) {
        // findViewById returns null for an id that is not on the activity's current layout, and
        // this line then throws.
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Types the keyword into the screen's search field and presses the keyboard's search key. */
    protected static void search(Activity screen, int fieldId, String keyword) {
        EditText field = screen.findViewById(fieldId);
        field.setText(keyword);
        // Hands IME_ACTION_SEARCH to the field's editor-action listener directly; no looper run
        // follows, so callers wait for the search's answer themselves.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Taps one of MainActivity's bottom tabs (0 home, 1 documents, 2 me). */
    protected static void tab(MainActivity main, int position) {
        // Relies on the tab view holding one child per tab in order; AppStartTest checks that
        // there are three.
        main.<ViewGroup>findViewById(R.id.tabview).getChildAt(position).performClick();
        idle();
    }

    protected static PopupWindow latestPopup() {
        // Robolectric records the last popup shown anywhere in the app, so this is whichever
        // screen opened one most recently.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps an entry of the popup shown last. */
    protected static void tapInPopup(int id) {
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        // The id is looked up in the popup's own content view, not in the activity.
        popup.getContentView().findViewById(id).performClick();
        idle();
    }

    /** Confirms the dialog shown last. */
    protected static void confirmDialog() {
        // Works only for dialogs whose layout has the tv_dialog_sure button; for any other layout
        // findViewById returns null and this throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_sure).performClick();
        idle();
    }

    /**
     * Builds the screen started last of that type, as Android would, once it is started (a server's
     * answer may start it). Robolectric keeps one list of started intents for the whole app, where
     * a permission request (MainActivity's, LoginActivity's) may lie on top: the whole list is taken.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Builds a new instance from the intent; the activity that started it is not paused or
        // linked to it.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The intent of the screen started last of that type, taken as next takes it. */
    protected static Intent started(Activity from, Class<? extends Activity> type) {
        // Matches on the component's full class name, so implicit intents without a component
        // never match.
        return takeStarted(from, type.getSimpleName(),
                intent -> intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName()));
    }

    private static Intent takeStarted(Activity from, String what, Predicate<Intent> wanted) {
        // Kept outside the lambda so intents drained in earlier rounds remain for the final
        // filter.
        List<Intent> started = new ArrayList<>();
        boolean found = idleUntil(() -> {
            List<Intent> newer = new ArrayList<>();
            // Drains every intent Robolectric recorded since the last round; drained intents are
            // removed there, including those that do not match, so a later call cannot find them.
            for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
                newer.add(intent);
            }
            // Each round's batch goes in front of earlier rounds, so findFirst below prefers
            // intents drained later, the one the method comments call started last.
            started.addAll(0, newer);
            return started.stream().anyMatch(wanted);
        });
        // The failure message lists everything drained, which shows what the app started instead.
        assertTrue(what + " not started, only " + started, found);
        // Uses the same predicate as the wait, so after the assert passes findFirst always has a
        // match.
        return started.stream().filter(wanted).findFirst().get();
    }

    /** Hands the result the finished screen set to the screen that started it, as Android does. */
    protected static void answer(Activity from, Activity screen) {
        // Runs pending work first, so the screen's finish and result are in place before they are
        // read.
        idle();
        assertTrue(screen.isFinishing());
        // The screen's own starting intent is passed as the request, so Robolectric can find the
        // request code under which from started it.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    private static void grant(String... permissions) {
        // Grants are app-wide in Robolectric, so they hold for every activity built afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    protected static void deny(String... permissions) {
        // Called by a test before the screen asks, so the screen's own check sees the permission
        // as missing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
    }

    /**
     * Answers the permission request the activity made last, as the system's dialog does: it
     * allows (and grants) or denies every permission asked for, which are returned.
     */
    protected static String[] answerPermissions(Activity activity, boolean allow) {
        Intent request = takeStarted(activity, "permission request",
                intent -> PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Every name gets the same outcome; there is no way to answer some permissions differently
        // from others.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // Granting before the result arrives makes the permission checks agree with the
            // granted results the activity is about to read.
            grant(names);
        }
        // Delivered as the result of the request intent itself, so the activity handles it as the
        // answer to its own request.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
        return names;
    }

    /** Ends the permission request the activity made last without names or results, as when the system's dialog is dismissed. */
    protected static void unanswered(Activity activity) {
        Intent request = takeStarted(activity, "permission request",
                intent -> PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        // The permission state is left as it was: nothing is granted or denied here.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        idle();
    }

    protected static String newPhone() {
        // Gives 11 digits while the counter stays below 100,000,000: a counter at 42 becomes 43
        // and gives 13900000043.
        return "139" + String.format("%08d", ++phoneSeq);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    protected static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    protected static String text(View view) {
        // The cast fails for views that are not TextViews; Buttons and EditTexts pass because they
        // extend it.
        return ((TextView) view).getText().toString();
    }

    /** Lays the screen out as a tall device would, so that its lists have every row and footer in view. */
    protected static void layout(View view) {
        // Runs pending work first, so rows that adapters posted exist before measuring.
        idle();
        View root = view.getRootView();
        // EXACTLY specs of 720 by 6000 pixels force the root to that size whatever the window is,
        // so lists that only lay out visible rows get enough room for all of them.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 6000);
    }

    /** The rows a list shows, top down. */
    protected static List<View> rows(ViewGroup list) {
        layout(list);
        List<View> rows = new ArrayList<>();
        // Only the children the list has laid out count, so rows beyond the 6000 pixels are not
        // returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The row of the list whose view textId shows the text, or null. */
    protected static View row(ViewGroup list, int textId, String text) {
        for (View row : rows(list)) {
            TextView label = row.findViewById(textId);
            // Compares the whole text exactly; when several rows show the same text, the first one
            // wins.
            if (label != null && text.equals(label.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The state the contract's detail shows for the named party, or null while it has not loaded. */
    protected static String signerState(ContractDetailActivity detail, String name) {
        View row = row(detail.findViewById(R.id.rv_signatory_list), R.id.tv_signer, name);
        // Parties are matched by the name in tv_signer, so two parties with the same name give the
        // first one's state.
        return row == null ? null : text(row, R.id.tv_is_sign);
    }

    protected static String loadedUrl(View webView) {
        // Only the URL passed last to loadUrl is reported.
        return shadowOf((WebView) webView).getLastLoadedUrl();
    }

    /** Taps the send-code button; once the screen counts down, returns the code the server sent. */
    protected static String smsCode(Activity activity, int button, String phone) {
        click(activity, button);
        // The server is asked for its code only after the button turns disabled, the sign that the
        // countdown began.
        waitFor(() -> !activity.findViewById(button).isEnabled());
        // The code is read from the in-process server's record, since no SMS is sent.
        return server.lastSmsCode(phone);
    }

    /** Registers a new user through RegisterActivity, as the login screen opens it; returns the phone. */
    protected static String register(String name, String password) {
        String phone = newPhone();
        register(phone, name, password);
        return phone;
    }

    /** Registers the given phone through RegisterActivity, as the login screen opens it. */
    protected static void register(String phone, String name, String password) {
        // A fresh LoginActivity each time, independent of whatever screen the test is holding.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.et_name, name);
        type(register, R.id.et_tel_num, phone);
        // The smsCode argument is evaluated before the field is typed, so the send-code button is
        // pressed after the name and phone are already filled in.
        type(register, R.id.edit_code, smsCode(register, R.id.tv_sent_code, phone));
        type(register, R.id.et_psw, password);
        // Ticks the agreement box directly, without going through a click.
        register.<android.widget.CheckBox>findViewById(R.id.cb_user_pact).setChecked(true);
        click(register, R.id.tv_register);
        // The only sign of success taken is the screen closing; waitFor fails after 10 s if it
        // stays open.
        waitFor(register::isFinishing);
    }

    /** Registers a new user and logs in through LoginActivity; the app then shows MainActivity. */
    protected static String signIn() {
        String phone = register("张三", PASSWORD);
        logIn(phone);
        return phone;
    }

    /**
     * Logs the user in through LoginActivity; the stored session then makes the app theirs. The
     * MainActivity the login opens is shown until its server answers are in (its version check may
     * ask for storage then); what was started meanwhile is forgotten.
     */
    protected static MainActivity logIn(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user, phone);
        type(login, R.id.et_psw, PASSWORD);
        click(login, R.id.tv_login);
        // The login screen finishing is taken as the login's success.
        waitFor(login::isFinishing);
        MainActivity main = next(login, MainActivity.class);
        awaitAnswers();
        // Empties the app-wide list of started intents, so a permission request or screen started
        // while the answers arrived is not picked up by a later next or answerPermissions.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /**
     * Certifies the signed-in user as the home tab sends an uncertified one there: the launch
     * button asks to certify first, and CertificationActivity checks the face and submits the name
     * and an ID number made of the user's phone. Nothing to do when the login found the user certified.
     */
    protected static void certify(MainActivity main) {
        if (SpUtils.getValue("certification", false)) {
            return;
        }
        click(main, R.id.ll_contract_launch);
        assertEquals(str(R.string.certification_first), text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)));
        confirmDialog();
        CertificationActivity certification = next(main, CertificationActivity.class);
        type(certification, R.id.et_real_name, "张三");
        // Builds an 18-character number from six digits, the 11-digit phone and a final X: for
        // phone 13900000043 it is 11010113900000043X, so each user from newPhone gets a different
        // one.
        type(certification, R.id.et_id_number, "110101" + SpUtils.getValue("user_phone", "") + "X");
        click(certification, R.id.btn_certification);
        // The first press shows the face-check web view; the second press, made once it is
        // visible, submits.
        waitFor(() -> certification.findViewById(R.id.wv_face_check).getVisibility() == View.VISIBLE);
        click(certification, R.id.btn_certification);
        waitFor(certification::isFinishing);
        // The flag is read again to confirm that the app stored the certified state when it
        // finished.
        assertTrue(SpUtils.getValue("certification", false));
    }

    /** The launch menu's "use a template": ModelSelectActivity, once the server's templates are in. */
    protected static ModelSelectActivity templates(MainActivity main) {
        click(main, R.id.ll_contract_launch);
        tapInPopup(R.id.tv_use_model);
        ModelSelectActivity models = next(main, ModelSelectActivity.class);
        waitFor(() -> models.findViewById(R.id.btn_select_model).getVisibility() == View.VISIBLE);
        return models;
    }

    /** Chooses the named template and makes its draft. */
    protected static CreateContractActivity templateDraft(ModelSelectActivity models, String name) {
        ViewGroup list = models.findViewById(R.id.rv_model_list);
        // Polls the list until the named row appears; each check lays the list out again through
        // rows.
        waitFor(() -> row(list, R.id.tv_model, name) != null);
        row(list, R.id.tv_model, name).performClick();
        // Runs the looper and lays the list out again after the row's click, so the selection is
        // in place before the select button is pressed.
        layout(list);
        click(models, R.id.btn_select_model);
        waitFor(models::isFinishing);
        return next(models, CreateContractActivity.class);
    }

    /**
     * The draft's signer menu, "from saved contacts": SelectSignerActivity once it has the server's
     * list. It shows the cached contacts at once but ignores confirm while the list loads.
     */
    protected static SelectSignerActivity selectSigners(CreateContractActivity draft) {
        click(draft, R.id.rl_signer_person);
        tapInPopup(R.id.tv_contact_add_signer);
        SelectSignerActivity select = next(draft, SelectSignerActivity.class);
        // Waits for the progress bar to go away, since confirm does nothing while the list loads.
        waitFor(() -> select.findViewById(R.id.pb_loading_users).getVisibility() != View.VISIBLE);
        return select;
    }

    /** The session token the server no longer knows, as after it expired there. */
    protected static void expireToken() {
        // Any token the server did not issue works here; the next request that sends it is
        // rejected.
        SpUtils.putValue("user_token", "expired-token");
    }

    /** The screen met the expired session: it closes, the session is cleared and login opens. */
    protected static void assertBackToLogin(Activity screen) {
        waitFor(screen::isFinishing);
        assertEquals(str(R.string.logon_failure), lastToast());
        assertEquals("", SpUtils.getValue("user_token", ""));
        // getNextStartedActivity takes one intent from the app-wide list, so the login must be the
        // next one there.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    }

    protected static ApiService api() {
        // A new service proxy on the app's own Retrofit, so calls from the test use the same base
        // URL and client as the app.
        return ApiClient.getRetrofit().create(ApiService.class);
    }

    /** A contact saved at the server by the signed-in user (as another device of theirs would). */
    protected static void saveContact(String name, String phone) throws Exception {
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("name", name);
        fields.put("phone", phone);
        // execute() runs synchronously on the test thread, without the main looper; the server
        // must answer with result code 0.
        assertEquals(0, api().addUserContact(fields).execute().body().resultCode);
    }

    /** The contract as the server now holds it (the detail call of the app's API). */
    protected static ContractBean contract(String contractId) throws Exception {
        Map<String, Object> fields = new HashMap<>();
        fields.put("contract_id", contractId);
        // Retrofit's body() is null for a non-2xx answer, and the next line then throws.
        ContractEntity entity = api().getContractDetail(fields).execute().body();
        assertEquals(0, entity.result_code);
        return entity.contractBean;
    }

    /** The device's contacts provider answers a pick: the picked contact and its phone rows. */
    protected static Uri phoneContact(String id, String name, String... numbers) {
        // The picked contact's URI is the contacts table URI with the id appended.
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
        RoboCursor contactRow = new RoboCursor();
        contactRow.setColumnNames(Collections.singletonList(ContactsContract.Contacts._ID));
        // One row holding only the id, for the query on the picked contact.
        contactRow.setResults(new Object[][]{{id}});
        RoboCursor phoneRows = new RoboCursor();
        phoneRows.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        // One phone row per number, each paired with the same name; with no numbers the cursor is
        // empty.
        Object[][] rows = new Object[numbers.length][];
        for (int i = 0; i < numbers.length; i++) {
            rows[i] = new Object[]{numbers[i], name};
        }
        phoneRows.setResults(rows);
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        shadowOf(resolver).setCursor(contact, contactRow);
        // Registered for the whole phone table URI, so any query on that URI gets these rows.
        shadowOf(resolver).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneRows);
        return contact;
    }

    /** Holds a QR code of the text before the open camera: one NV21 preview frame through ShadowCamera. */
    protected static void showToCamera(String text) throws Exception {
        // Reads the private camera field of the app's CameraManager; the camera must already be
        // open, or the next line fails.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Encodes at the preview size, so one matrix cell maps to one pixel of the frame.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height, hints);
        // NV21 holds a full-size luminance plane followed by interleaved chroma at quarter
        // resolution, width*height*3/2 bytes in all: 640x480 gives 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is the middle chroma value, so the chroma plane adds no colour; the loop below
        // overwrites only the luminance plane.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark QR modules become luminance 0 and light ones 255; the matrix is indexed as
                // (x, y).
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        // Hands the frame to the preview callback the app registered, then runs the main looper.
        shadowOf(camera).invokePreviewCallback(frame);
        idle();
    }

    /** A file of the given size under the device's shared storage. */
    protected static File file(String path, long size) throws Exception {
        // Relative to the shared storage root that prepareDevice marks as mounted.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength extends the file to size bytes without writing content; an existing longer
            // file is cut down to size.
            out.setLength(size);
        }
        return file;
    }

    /** A blue picture of the given size, as a PNG file. */
    protected static File png(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    protected static String get(String url) throws Exception {
        // Goes straight over HTTP from the test thread, not through the app's client.
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    protected static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The caller encodes the form itself; it is sent as UTF-8 bytes.
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    private static String read(HttpURLConnection c) throws Exception {
        // getInputStream throws for status codes of 400 and above, so such answers fail the caller
        // instead of returning their body.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

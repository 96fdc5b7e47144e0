package com.cysatec.kinggrid;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cysatec.kinggrid.UI.LoginActivity;
import com.cysatec.kinggrid.UI.MainActivity;
import com.cysatec.kinggrid.UI.RegisterActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stub.server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the replacement server runs in-process on the app's base_url, and the
 * helpers drive the app's own screens the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;
    private static int phoneSeq = (int) (System.nanoTime() % 1000000);

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Starts the app as a device does: the manifest's launcher activity (Robolectric made XQApplication). */
    protected static Activity launch() throws Exception {
        android.content.Context context = XQApplication.getAppContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until done holds, for at most 10 s (server answers arrive on it). */
    protected static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A click as a user makes it; the main looper then runs, so ButterKnife takes the next one. */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Starts the activity that the given one started last, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String newPhone() {
        return "139" + String.format("%08d", ++phoneSeq);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Registers a new user through RegisterActivity, as the login screen opens it; returns the phone. */
    protected static String register(String name, String password) {
        String phone = newPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.et_name, name);
        type(register, R.id.et_tel_num, phone);
        click(register, R.id.tv_sent_code);
        // The send button counts down once the answer (and its uuid) has arrived.
        waitFor(() -> !register.findViewById(R.id.tv_sent_code).isEnabled());
        type(register, R.id.edit_code, server.lastSmsCode(phone));
        type(register, R.id.et_psw, password);
        register.<android.widget.CheckBox>findViewById(R.id.cb_user_pact).setChecked(true);
        click(register, R.id.tv_register);
        waitFor(register::isFinishing);
        return phone;
    }

    /** Registers a new user and logs in through LoginActivity; the app then shows MainActivity. */
    protected static String signIn() {
        String phone = register("张三", "abc12345");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user, phone);
        type(login, R.id.et_psw, "abc12345");
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
        next(login, MainActivity.class);
        return phone;
    }
}

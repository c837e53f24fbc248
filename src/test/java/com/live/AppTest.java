package com.live;

import android.app.Activity;
import android.widget.EditText;

import com.live.api.SessionStore;
import com.live.flycadclient.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicLong;

import host.Device;
import server.ApiServer;

/**
 * Each test is a new start of the app against the running server stand-in. EventBus's default
 * instance is a static that outlives Robolectric's per-test reset, so each test starts without the
 * last test's subscribers and sticky answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final AtomicLong phones = new AtomicLong(13900000000L);

    @Before
    public void startServerAndDropEventBus() throws Exception {
        ApiServer.start();
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A phone number that no other test uses. */
    protected static String newPhone() {
        return String.valueOf(phones.incrementAndGet());
    }

    /** Starts the app as a user would (permissions granted); answers the screen that it opens. */
    protected static Activity startApp() throws Exception {
        Activity welcome = Device.launch();
        Device.grantRequested(welcome);
        Device.waitFor(welcome::isFinishing);
        return Device.follow(welcome);
    }

    /** Starts the app and signs in an account bound to this device; answers the phone. */
    protected static String signedIn() throws Exception {
        startApp();
        String phone = newPhone();
        ApiServer.signUp(phone, "secret1", SessionStore.getUlId());
        SessionStore.saveLogin(phone, ApiServer.signIn(phone, SessionStore.getUlId()));
        return phone;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Waits for the app's message dialog (not the loading one); answers its text. */
    protected static String answer() throws Exception {
        Device.waitFor(() -> Device.showingDialog() != null && Device.showingDialog().findViewById(R.id.msg) != null);
        return Device.dialog();
    }

    /** Taps the message dialog's main button. */
    protected static void confirm() {
        Device.showingDialog().findViewById(R.id.enter).performClick();
    }
}

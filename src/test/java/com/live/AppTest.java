/*
 * An abstract base for Robolectric tests that drive the whole app. Before each test it starts
 * ApiServer, calls withdraw on it, and clears EventBus's default instance. Then the first
 * EventBus.getDefault() call builds a new bus with no subscribers or sticky events. The helpers
 * launch the app, create and sign in a new account, type and click in views, read and confirm the
 * message dialog, and send requests directly. A tap or long press on a RecyclerView row goes
 * through the real touch path. Each test gets new phone numbers, so accounts made by other tests
 * never collide with its own.
 */
package com.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.live.api.ApiRequest;
import com.live.api.SessionStore;
import com.live.event.ApiResponse;
import com.live.flycadclient.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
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
    /**
     * Static and atomic, so numbers stay unique across every test in the run; the first call
     * returns "13900000001".
     */
    private static final AtomicLong phones = new AtomicLong(13900000000L);

    @Before
    public void startServerAndDropEventBus() throws Exception {
        ApiServer.start();
        ApiServer.withdraw();
        // Setting the private static defaultInstance to null through reflection is what lets
        // getDefault build a new bus.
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
        // The launched activity must be finishing before follow is asked for the screen that it
        // started.
        Device.waitFor(welcome::isFinishing);
        return Device.follow(welcome);
    }

    /** Starts the app and signs in an account bound to this device; answers the phone. */
    protected static String signedIn() throws Exception {
        startApp();
        String phone = newPhone();
        // The account is registered with this device's id from SessionStore, so the sign-in below
        // is for a bound device.
        ApiServer.signUp(phone, "secret1", SessionStore.getUlId());
        // Saving the login directly skips the login screen; the test starts from whatever screen
        // startApp opened.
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
        // A dialog that holds an R.id.msg view is required, so a dialog without one, such as the
        // loading one, keeps the wait going.
        Device.waitFor(() -> Device.showingDialog() != null && Device.showingDialog().findViewById(R.id.msg) != null);
        return Device.dialog();
    }

    /** Taps the message dialog's main button. */
    protected static void confirm() {
        Device.showingDialog().findViewById(R.id.enter).performClick();
    }

    /**
     * Sends one of the app's requests and takes its answer before any screen does (the main
     * thread, where screens take answers, does not run meanwhile).
     */
    protected static ApiResponse send(ApiRequest request) throws Exception {
        // A sticky answer left over from earlier is cleared first, so the loop below can only take
        // this request's answer.
        EventBus.getDefault().removeStickyEvent(ApiResponse.class);
        request.execute();
        // Polls up to 500 times with 20 ms between, about 10 seconds, before failing;
        // removeStickyEvent both reads and clears, so no screen receives the answer later.
        for (int step = 0; step < 500; step++) {
            ApiResponse response = EventBus.getDefault().removeStickyEvent(ApiResponse.class);
            if (response != null) {
                return response;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer");
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal, and the meta state is 0, which is all a single touch
        // point needs.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Taps, or with hold, long-presses, the middle of the row at the position. */
    protected static void press(RecyclerView list, int position, boolean hold) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // For a row whose left is 0, width 400, top 100 and height 60, the touch lands at (200,
        // 130).
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // (a moment after any earlier tap, which would make this one a double tap)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        if (hold) {
            // Advancing the main looper a second before the up lets the gesture detector's
            // long-press message run, so onLongPress fires and no single tap does.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        touch(list, MotionEvent.ACTION_UP, x, y);
        // Runs what the touch posted to the main thread, such as the click handling, before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

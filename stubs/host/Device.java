/*
 * Stand-in for the Android device that hosts the app: Robolectric plays the device, and this class
 * does the part of it that a person or the system would do: start the launcher activity from the
 * manifest, run the manifest's services for the app to start and bind, answer permission requests
 * as a user who grants them, start the activities that the app asks for, let the main thread run
 * while answers come back from the network, and read the screen and any dialog on it.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

public class Device {
    private static final Map<Activity, ActivityController<?>> started = new WeakHashMap<>();

    /**
     * Starts the activity that the manifest's MAIN/LAUNCHER intent filter names.
     */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the manifest's services, ready to be started and bound
        for (ServiceInfo service : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Intent intent = new Intent().setClassName(app, service.name);
            // Every manifest service is created and its binder registered before the app starts,
            // whereas on a device a service is created only when it is started or bound.
            IBinder binder = Robolectric.buildService(Class.forName(service.name).asSubclass(Service.class), intent)
                    .create().get().onBind(intent);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        }
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        started.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * Starts the activity that the given one asked for last, or returns null when that is none of
     * this app's activities.
     */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Intents for another package, such as the system settings or home screen, end the walk
        // here, where a device would open that screen.
        if (next == null || next.getComponent() == null
                || !from.getPackageName().equals(next.getComponent().getPackageName())) {
            return null;
        }
        Activity activity = start(next);
        // the screen left behind goes when it finished
        ActivityController<?> previous = started.remove(from);
        if (previous != null && from.isFinishing()) {
            previous.pause().stop().destroy();
        }
        return activity;
    }

    /**
     * Answers the activity's last permission request as a user who grants every permission.
     */
    public static boolean grantRequested(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return false;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // the system's permission screen, answered
        Intent asked = shadowOf(activity).peekNextStartedActivity();
        if (asked != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.getAction())) {
            shadowOf(activity).getNextStartedActivity();
        }
        return true;
    }

    /**
     * Runs the main thread until the condition holds; answers from the network arrive meanwhile.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        if (!waitFor(condition, 10)) {
            throw new AssertionError("timed out; dialog: " + dialog());
        }
    }

    /**
     * Like waitFor, false after the given seconds. (Robolectric's clock stands still while the
     * looper is idle, so time is counted in steps.)
     */
    public static boolean waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        for (int step = 0; step < seconds * 50; step++) {
            // Each step runs only what is due without moving Robolectric's clock, so delayed
            // messages wait, unlike a device where time passes; the 20 ms sleep lets the app's
            // network threads progress in real time.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * The dialog shown last, while it is showing.
     */
    public static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Text of the dialog shown last, or null when none is showing.
     */
    public static String dialog() {
        Dialog dialog = showingDialog();
        return dialog == null ? null : text(dialog.getWindow().getDecorView());
    }

    /**
     * The activity's title and every visible text on it.
     */
    public static String screen(Activity activity) {
        CharSequence title = activity instanceof AppCompatActivity
                && ((AppCompatActivity) activity).getSupportActionBar() != null
                && ((AppCompatActivity) activity).getSupportActionBar().isShowing()
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : null;
        return activity.getClass().getSimpleName() + (title == null ? "" : " [" + title + "]") + ": "
                + text(activity.getWindow().getDecorView());
    }

    private static String text(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text.length() == 0 && view instanceof EditText && textView.getHint() != null) {
                text = "<" + textView.getHint() + ">";
            }
            if (text.length() > 0) {
                sb.append(text).append(" | ");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}

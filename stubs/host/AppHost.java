/*
 * The start command (see README): Robolectric as the device. It starts the app from its launcher
 * entry, grants the permissions that it asks for as a user would, follows the screens it opens and
 * prints each screen and any dialog that it reaches.
 *
 *   mvn -B -q test -Dtest=AppHost
 */
package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        Activity activity = Device.launch();
        for (int screens = 0; activity != null && screens < 5; screens++) {
            System.out.println("screen: " + Device.screen(activity));
            if (Device.grantRequested(activity)) {
                System.out.println("permissions granted");
            }
            final Activity current = activity;
            try {
                Device.waitFor(() -> current.isFinishing() || Device.showingDialog() != null);
            } catch (AssertionError e) {
                break;
            }
            if (Device.showingDialog() != null) {
                System.out.println("dialog: " + Device.dialog());
            }
            activity = Device.follow(current);
        }
        if (activity != null) {
            System.out.println("screen: " + Device.screen(activity));
        }
    }
}

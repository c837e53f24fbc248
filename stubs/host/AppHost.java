/*
 * The start command (see README): Robolectric as the device. It starts the server stand-in, then
 * the app from its launcher entry, grants the permissions that it asks for as a user would,
 * follows the screens that it opens and prints each screen and any dialog that it reaches.
 *
 *   mvn -B -q test -Dtest=AppHost
 */
package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        ApiServer.start();
        Activity activity = Device.launch();
        while (activity != null) {
            System.out.println("screen: " + Device.screen(activity));
            if (Device.grantRequested(activity)) {
                System.out.println("permissions granted");
            }
            final Activity current = activity;
            Device.waitFor(() -> current.isFinishing() || Device.showingDialog() != null, 3);
            if (Device.showingDialog() != null) {
                System.out.println("dialog: " + Device.dialog());
            }
            // The walk ends at the first screen still open after the wait, where a person on a
            // device would go on.
            activity = current.isFinishing() ? Device.follow(current) : null;
        }
    }
}

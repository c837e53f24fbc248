/*
 * Tests of the update flow against a release that ApiServer publishes: the dialog shows the
 * release log, 立即更新 downloads the package, 安装 hands the file to the package installer, a damaged
 * file is downloaded again, and ignoring either continues or ends the app depending on the publish
 * flag. The helpers run in order: updateDialog waits for the dialog, downloaded runs the download
 * to its end, and installs compares the file with the published APK and checks the installer
 * intent.
 */
package com.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.live.AppTest;
import com.live.flycadclient.R;
import com.live.util.StorageUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import host.Device;
import server.ApiServer;

public class UpdateTest extends AppTest {
    /**
     * The published package's path comes from the stub.release.apk system property; without it new
     * File(null) throws a NullPointerException and the class fails to load.
     */
    private static final File APK = new File(System.getProperty("stub.release.apk"));

    /** The update dialog that the start or About shows for the published release. */
    private static Dialog updateDialog() throws Exception {
        Device.waitFor(() -> Device.showingDialog() != null && Device.showingDialog().findViewById(R.id.update_log) != null);
        return Device.showingDialog();
    }

    /** Lets the download run, its progress polled every second, until 安装 shows. */
    private static void downloaded(Dialog dialog) throws Exception {
        View install = dialog.findViewById(R.id.update_install);
        // Each turn gives the download thread 100 ms of real time and moves the main looper's
        // clock a second ahead so timed progress updates run; after 30 turns the assertion below
        // reports the failure.
        for (int second = 0; second < 30 && install.getVisibility() != View.VISIBLE; second++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(View.VISIBLE, install.getVisibility());
    }

    /** 安装 starts the package installer with the downloaded file. */
    private static void installs(Activity activity, Dialog dialog) throws Exception {
        // app-2.0.apk is the name under which the published release is saved in the download
        // folder, and its bytes must equal the served APK exactly.
        File file = new File(StorageUtils.getDownloadDir(), "app-2.0.apk");
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(file.toPath())));
        dialog.findViewById(R.id.update_install).performClick();
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(Uri.fromFile(file), installer.getData());
    }

    @Test
    public void startDownloadsAndInstallsANewerVersion() throws Exception {
        ApiServer.publish("修复已知问题", 0);
        Activity welcome = Device.launch();
        Device.grantRequested(welcome);
        Dialog dialog = updateDialog();
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.update_log)).getText().toString());
        dialog.findViewById(R.id.update_enter).performClick();
        downloaded(dialog);
        installs(welcome, dialog);
    }

    @Test
    public void aDamagedDownloadIsDownloadedAgain() throws Exception {
        ApiServer.publish("修复已知问题", 0);
        Activity welcome = Device.launch();
        Device.grantRequested(welcome);
        Dialog dialog = updateDialog();
        dialog.findViewById(R.id.update_enter).performClick();
        downloaded(dialog);
        File file = new File(StorageUtils.getDownloadDir(), "app-2.0.apk");
        // Overwriting the finished file makes the install check see a broken package.
        Files.write(file.toPath(), "not a package".getBytes());
        dialog.findViewById(R.id.update_install).performClick();
        assertEquals("安装失败，程序包异常 | 重新下载 |", answer());
        confirm();
        // The button is hidden by hand so downloaded() waits for it to show again after the new
        // download, instead of passing at once on the button still shown from before.
        dialog.findViewById(R.id.update_install).setVisibility(View.GONE);
        downloaded(dialog);
        installs(welcome, dialog);
    }

    @Test
    public void ignoringGoesOnUnlessTheUpdateIsForced() throws Exception {
        ApiServer.publish("可选更新", 0);
        Activity welcome = Device.launch();
        Device.grantRequested(welcome);
        updateDialog().findViewById(R.id.update_ignore).performClick();
        assertTrue(welcome.isFinishing());
        assertTrue(Device.follow(welcome) instanceof LoginActivity);

        // With the second argument 1, ignoring closes the app: the screen finishes and starts none
        // of the app's activities, so follow returns null.
        ApiServer.publish("必须更新", 1);
        Activity again = Device.launch();
        updateDialog().findViewById(R.id.update_ignore).performClick();
        assertTrue(again.isFinishing());
        assertNull(Device.follow(again));
    }

    @Test
    public void aboutChecksForUpdates() throws Exception {
        signedIn();
        Activity main = startApp();
        ((NavigationView) main.findViewById(R.id.main_navigation)).getMenu()
                .performIdentifierAction(R.id.navigation_item_about, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Before a release is published the check answers 已经是最新版本; after publish, the same click
        // shows the update dialog.
        assertEquals("v1.0", ((TextView) main.findViewById(R.id.about_app_version)).getText().toString());
        click(main, R.id.about_check_update_line);
        assertEquals("已经是最新版本 | 确定 |", answer());
        confirm();

        ApiServer.publish("新版本", 0);
        click(main, R.id.about_check_update_line);
        Dialog dialog = updateDialog();
        dialog.findViewById(R.id.update_enter).performClick();
        downloaded(dialog);
        installs(main, dialog);

        // once downloaded, 立即更新 opens the installer at once and the file stays for it
        dialog.dismiss();
        click(main, R.id.about_check_update_line);
        updateDialog().findViewById(R.id.update_enter).performClick();
        File file = new File(StorageUtils.getDownloadDir(), "app-2.0.apk");
        assertEquals(Uri.fromFile(file), shadowOf(main).getNextStartedActivity().getData());
        assertTrue(file.isFile());
    }
}

/*
 * Tests of the start-up path from the launcher: permission handling, registering the terminal,
 * routing by saved session, network failure with retry, and rejection of answers that fail
 * signature checking. Each test drives WelcomeActivity through Device, which grants requested
 * permissions and follows started activities, against the local ApiServer.
 */
package com.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.live.AppTest;
import com.live.api.SessionStore;
import com.live.flycadclient.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;

import host.Device;
import server.ApiServer;

public class StartTest extends AppTest {

    @Test
    public void firstStartRegistersTheTerminalAndReachesLogin() throws Exception {
        assertTrue(startApp() instanceof LoginActivity);
        // Registration leaves an ul id and a pk in SessionStore; badSignIsReported below replaces
        // the pk to make verification fail.
        assertNotNull(SessionStore.getUlId());
        assertNotNull(SessionStore.getPk());
    }

    @Test
    public void refusedPermissionsOfferTheSettings() throws Exception {
        Activity welcome = Device.launch();
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        // Every requested permission is refused, with the array matching the request's length as
        // onRequestPermissionsResult expects.
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        assertEquals("应用缺少必要权限，否则程序无法运行。 | 拒绝 | 去设置 |", Device.dialog());
        confirm();
        Intent settings = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.live.flycadclient", settings.getDataString());

        // A second refusal shows the dialog again; this time its cancel button closes the welcome
        // screen.
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        Device.showingDialog().findViewById(R.id.cancel).performClick();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void savedSessionReachesMain() throws Exception {
        signedIn();
        assertTrue(startApp() instanceof MainActivity);
    }

    @Test
    public void unreachableServerOffersRetry() throws Exception {
        ApiServer.stop();
        Activity welcome = Device.launch();
        try {
            Device.grantRequested(welcome);
            Device.waitFor(() -> Device.showingDialog() != null);
            assertEquals("网络异常，请检查网络后重试 | 重试 |", Device.dialog());
        } finally {
            ApiServer.start();
        }
        Device.showingDialog().findViewById(R.id.enter).performClick();
        Device.waitFor(welcome::isFinishing);
        assertTrue(Device.follow(welcome) instanceof LoginActivity);
    }

    @Test
    public void badSignIsReported() throws Exception {
        startApp();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // A fresh 1024-bit RSA public key, as Base64 of its encoded form, replaces the stored pk
        // under the same ul id, so answers signed for the real key no longer verify.
        String otherKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        SessionStore.saveUserInfo(SessionStore.getUlId(), otherKey);
        Activity welcome = Device.launch();
        Device.waitFor(() -> Device.showingDialog() != null);
        assertEquals("签名验证失败 | 确定 |", Device.dialog());
    }
}

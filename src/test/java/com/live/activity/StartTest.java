package com.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.live.AppTest;
import com.live.api.SessionStore;
import com.live.flycadclient.R;

import org.junit.Test;

import java.security.KeyPairGenerator;
import java.util.Base64;

import host.Device;
import server.ApiServer;

public class StartTest extends AppTest {

    @Test
    public void firstStartRegistersTheTerminalAndReachesLogin() throws Exception {
        assertTrue(startApp() instanceof LoginActivity);
        assertNotNull(SessionStore.getUlId());
        assertNotNull(SessionStore.getPk());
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
        String otherKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        SessionStore.saveUserInfo(SessionStore.getUlId(), otherKey);
        Activity welcome = Device.launch();
        Device.waitFor(() -> Device.showingDialog() != null);
        assertEquals("签名验证失败 | 确定 |", Device.dialog());
    }
}

/*
 * Checks that each screen builds, plus the screens that depend on intent extras: the
 * forgot-password form takes the login name, the verification screen shows an SMS code and centre
 * and sends them through the messaging app, and the guide pages end in a start button that opens
 * MainActivity. Missing extras make ResultActivity and VerificationActivity finish at once, and
 * the guide screen finishes straight away once it has been passed through earlier in the same
 * test.
 */
package com.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.live.AppTest;
import com.live.flycadclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Device;

public class ScreensTest extends AppTest {

    @Test
    public void everyActivityOpens() throws Exception {
        // Launch goes through the manifest's launcher entry, so this checks that WelcomeActivity
        // is the one declared there.
        assertTrue(Device.launch() instanceof WelcomeActivity);
        for (Class<? extends android.app.Activity> type : new Class[]{LoginActivity.class,
                RegisterActivity.class, MainActivity.class, CalculationActivity.class}) {
            // Each screen is built with no extras; only the window's content frame is asserted,
            // not any particular view or that the screen stays open.
            assertNotNull(Robolectric.buildActivity(type).setup().get().findViewById(android.R.id.content));
        }
        Intent forgot = new Intent(RuntimeEnvironment.getApplication(), ForgotPwdActivity.class)
                .putExtra("INTENT_DATA_LOGIN_NAME", "13800000000");
        ForgotPwdActivity forgotPwd = Robolectric.buildActivity(ForgotPwdActivity.class, forgot).setup().get();
        assertEquals("13800000000", ((TextView) forgotPwd.findViewById(R.id.login_name_edt)).getText().toString());
        // the result screen needs its three extras
        assertTrue(Robolectric.buildActivity(ResultActivity.class).setup().get().isFinishing());
    }

    @Test
    public void verificationShowsItsExtrasAndClosesWithoutThem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationActivity.class)
                .putExtra("SMS_PHONE", "13800000000").putExtra("SMS_CODE", "123456")
                .putExtra("SMS_CNETER", "10690000");
        VerificationActivity activity = Robolectric.buildActivity(VerificationActivity.class, intent).setup().get();
        assertEquals("123456", ((TextView) activity.findViewById(R.id.sms_code)).getText().toString());
        assertEquals("10690000", ((TextView) activity.findViewById(R.id.sms_center)).getText().toString());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.send_sms_btn).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The code is sent to the centre number: the centre becomes the smsto: URI and the code
        // the sms_body extra.
        assertEquals("smsto:10690000", sms.getDataString());
        assertEquals("123456", sms.getStringExtra("sms_body"));

        // Without the three extras the screen shows a toast and finishes during setup.
        VerificationActivity empty = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals("数据不完整", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guidePagesPageAndStartOpensMain() {
        WelcomeActivity2 activity = Robolectric.buildActivity(WelcomeActivity2.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        View start = activity.findViewById(R.id.start_btn);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, start.getVisibility());
        // Index 3 is the last of the four pages and the only one where the start button is
        // visible; idling the looper lets the page change reach the screen before the check.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a later start of the same version goes straight to Main
        WelcomeActivity2 again = Robolectric.buildActivity(WelcomeActivity2.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}

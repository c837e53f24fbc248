/*
 * Drives the account screens end to end against the test server. It covers registering with a
 * picture captcha and an SMS code, logging in from a bound or an unbound device, the verification
 * screen, resetting a password, and the messages shown for wrong input. Each test starts the app
 * at the login screen and types and clicks as a user would. Dialogs are compared as their message
 * followed by each button label, joined by " | ". Codes a person would read off the screen or a
 * phone are taken from ApiServer, which keeps each captcha under the session id and each SMS under
 * the phone number.
 */
package com.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.live.AppTest;
import com.live.api.SessionStore;
import com.live.flycadclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import host.Device;
import server.ApiServer;

public class AccountTest extends AppTest {

    /** Waits for the captcha image, then reads it as a person would. */
    static String captcha(Activity activity, int imageId) throws Exception {
        // The wait ends as soon as any drawable is set, so a caller that wants a reloaded captcha
        // must clear the old image first.
        Device.waitFor(() -> ((ImageView) activity.findViewById(imageId)).getDrawable() != null);
        // The server stores the code it issued under this device's session id from SessionStore,
        // so the latest image's code is the one returned.
        return ApiServer.captchas.get(SessionStore.getUlId());
    }

    /**
     * Fills in and sends the login form. Once the login screen is finishing it returns the screen
     * that login opened, which callers expect to be MainActivity.
     */
    static Activity login(Activity login, String phone, String password) throws Exception {
        type(login, R.id.login_name_edt, phone);
        type(login, R.id.login_pwd_edt, password);
        click(login, R.id.login_btn);
        Device.waitFor(login::isFinishing);
        return Device.follow(login);
    }

    @Test
    public void registerWithCaptchaAndSmsCodeThenLogin() throws Exception {
        Activity login = startApp();
        click(login, R.id.login_goto_register);
        Activity register = Device.follow(login);
        ImageView image = register.findViewById(R.id.register_captcha_code);
        String first = captcha(register, R.id.register_captcha_code);
        // Clearing the drawable makes the next captcha() call wait for the image that the click
        // reloads, instead of returning at once on the old one.
        image.setImageDrawable(null);
        image.performClick();
        String code = captcha(register, R.id.register_captcha_code);
        assertNotEquals(null, code);

        String phone = newPhone();
        type(register, R.id.register_name_edt, phone);
        type(register, R.id.register_captcha_code_edt, code);
        Button sms = register.findViewById(R.id.register_get_smscode);
        sms.performClick();
        // The "sent successfully" dialog has one OK button, and confirm() closes it before the
        // button is checked.
        assertEquals("发送成功 | 确定 |", answer());
        confirm();
        // While the countdown runs the button is disabled and shows the seconds left, starting at
        // 60.
        assertFalse(sms.isEnabled());
        assertEquals("60", sms.getText().toString());
        // Advancing the main looper 61 seconds, one more than the 60 shown, lets the last tick
        // run. After that the button is enabled again with its "get code" label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(sms.isEnabled());
        assertEquals("获取验证码", sms.getText().toString());

        type(register, R.id.register_pwd_edt, "secret1");
        // The SMS code comes from the server's outbox for this phone, as a user would read it from
        // the message.
        type(register, R.id.register_sms_code, ApiServer.smsOutbox.get(phone));
        click(register, R.id.register_btn);
        assertEquals("注册成功，请登录 | 登录 |", answer());
        confirm();
        // Confirming "registered, please log in" closes the register screen and leaves the login
        // screen that the test started on.
        assertTrue(register.isFinishing());
        assertTrue(login(login, phone, "secret1") instanceof MainActivity);
        assertEquals(phone, SessionStore.getLoginName());
    }

    @Test
    public void loginOnAnotherDeviceNeedsTheSmsCode() throws Exception {
        Activity login = startApp();
        String phone = newPhone();
        // The account is bound to a terminal id other than this device's, so the password alone is
        // not enough to log in.
        ApiServer.signUp(phone, "secret1", "another-terminal");
        type(login, R.id.login_name_edt, phone);
        type(login, R.id.login_pwd_edt, "secret1");
        click(login, R.id.login_btn);
        assertEquals("当前未在绑定设备登录，请输入验证码后继续登录。 | 确定 |", answer());
        confirm();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_authcode_line).getVisibility());
        // After the "not on the bound device" dialog the SMS code row is shown. A second click
        // with that row still empty is stopped by a local check, which is read with
        // Device.dialog() rather than answer().
        click(login, R.id.login_btn);
        assertEquals("请输入短信验证码 | 确定 |", Device.dialog());
        type(login, R.id.login_sms_code, ApiServer.smsOutbox.get(phone));
        click(login, R.id.login_btn);
        Device.waitFor(login::isFinishing);
        assertTrue(Device.follow(login) instanceof MainActivity);

        // the device is now the bound one: verification's check passes here
        Intent intent = new Intent(login, VerificationActivity.class).putExtra("SMS_PHONE", phone)
                .putExtra("SMS_CODE", "123456").putExtra("SMS_CNETER", "10690000");
        VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class, intent).setup().get();
        click(verification, R.id.verification_next);
        assertEquals("操作成功，请登录 | 去登录 |", answer());
        confirm();
        assertTrue(verification.isFinishing());
    }

    @Test
    public void loginWhileActiveElsewhereAndVerificationThatFails() throws Exception {
        Activity login = startApp();
        String phone = newPhone();
        ApiServer.signUp(phone, "secret1", "another-terminal");
        // Signing in on the other terminal as well makes the account active elsewhere, which gives
        // a different answer from the unbound case in the previous test.
        ApiServer.signIn(phone, "another-terminal");
        type(login, R.id.login_name_edt, phone);
        type(login, R.id.login_pwd_edt, "secret1");
        click(login, R.id.login_btn);
        assertTrue(answer().startsWith("账户已在其他设备登录"));

        Intent intent = new Intent(login, VerificationActivity.class).putExtra("SMS_PHONE", phone)
                .putExtra("SMS_CODE", "123456").putExtra("SMS_CNETER", "10690000");
        VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class, intent).setup().get();
        click(verification, R.id.verification_next);
        // Here the verification check fails, unlike the previous test, where this device had
        // become the bound one.
        assertEquals("验证失败，系统未收到短信，请稍后再试 | 确定 |", answer());
    }

    @Test
    public void forgotPasswordResetsItWithTheSmsCode() throws Exception {
        Activity login = startApp();
        String phone = newPhone();
        // Binding the account to this device's session id lets the later login go straight to
        // MainActivity with the new password.
        ApiServer.signUp(phone, "secret1", SessionStore.getUlId());
        type(login, R.id.login_name_edt, phone);
        click(login, R.id.login_forgot_pwd);
        Activity forgot = Device.follow(login);
        type(forgot, R.id.captcha_code_edt, captcha(forgot, R.id.captcha_code_img));
        click(forgot, R.id.get_sms_code);
        assertEquals("发送成功 | 确定 |", answer());
        confirm();
        type(forgot, R.id.login_pwd_edt, "secret2");
        type(forgot, R.id.repwd_edt, "secret3");
        click(forgot, R.id.enter);
        // A repeated password that differs is caught before the reset is sent.
        assertEquals("两次密码不一致 | 确定 |", Device.dialog());
        type(forgot, R.id.repwd_edt, "secret2");
        type(forgot, R.id.sms_code, ApiServer.smsOutbox.get(phone));
        click(forgot, R.id.enter);
        assertEquals("重置成功，请登录 | 登录 |", answer());
        confirm();
        assertTrue(forgot.isFinishing());
        // Logging in with secret2 shows that the reset replaced secret1.
        assertTrue(login(login, phone, "secret2") instanceof MainActivity);
    }

    @Test
    public void wrongCaptchaCodeAndPasswordAreShown() throws Exception {
        Activity login = startApp();
        String phone = newPhone();
        ApiServer.signUp(phone, "secret1", SessionStore.getUlId());
        type(login, R.id.login_name_edt, phone);
        type(login, R.id.login_pwd_edt, "secret9");
        click(login, R.id.login_btn);
        // A wrong password on a bound account gives the plain "account or password wrong" dialog.
        assertEquals("账号或密码错误 | 确定 |", answer());
        confirm();

        click(login, R.id.login_goto_register);
        Activity register = Device.follow(login);
        String code = captcha(register, R.id.register_captcha_code);
        type(register, R.id.register_name_edt, newPhone());
        // Picks a code that cannot match: if the server's code is "0000" the test types "1111",
        // otherwise it types "0000".
        type(register, R.id.register_captcha_code_edt, code.equals("0000") ? "1111" : "0000");
        click(register, R.id.register_get_smscode);
        assertEquals("图片验证码错误 | 确定 |", answer());
        confirm();
        type(register, R.id.register_pwd_edt, "secret1");
        type(register, R.id.register_sms_code, "000000");
        click(register, R.id.register_btn);
        // The SMS code was made up, so the register request is refused with "SMS code wrong".
        assertEquals("短信验证码错误 | 确定 |", answer());
    }
}

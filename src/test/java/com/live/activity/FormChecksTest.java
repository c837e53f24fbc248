/*
 * Checks the local validation of the login and register forms. Each click on a button that would
 * send a request shows the first rule the form breaks, and the rules are checked in a fixed order.
 * The login screen's eye button switches the password field between hidden and plain text.
 */
package com.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.live.AppTest;
import com.live.flycadclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import host.Device;

/**
 * The checks that the login and register screens make before anything is sent.
 */
public class FormChecksTest extends AppTest {

    /**
     * Clicks and returns the dialog's message and button labels; the dialog is left open.
     */
    private String check(Activity activity, int id) {
        click(activity, id);
        return Device.dialog();
    }

    @Test
    public void loginNeedsAnElevenCharacterPhoneAndAPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_name_edt, "1380000000");
        // Ten digits are refused and eleven are accepted, and the forgot-password link checks the
        // phone number the same way.
        assertEquals("请输入正确的手机号 | 确定 |", check(login, R.id.login_btn));
        assertEquals("请输入正确的手机号 | 确定 |", check(login, R.id.login_forgot_pwd));
        type(login, R.id.login_name_edt, "13800000000");
        assertEquals("请输入登陆密码 | 确定 |", check(login, R.id.login_btn));

        // the eye shows and hides the password
        EditText password = login.findViewById(R.id.login_pwd_edt);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.pwd_show);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(login, R.id.pwd_show);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void registerChecksPhonePasswordLengthCodeAndCaptcha() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals("请输入正确的手机号 | 确定 |", check(register, R.id.register_btn));
        assertEquals("请输入正确的手机号 | 确定 |", check(register, R.id.register_get_smscode));
        type(register, R.id.register_name_edt, "13800000000");
        // With a valid phone number, the SMS button asks for the captcha next, while the register
        // button asks for the password.
        assertEquals("请输入图片验证码 | 确定 |", check(register, R.id.register_get_smscode));
        assertEquals("请输入登陆密码 | 确定 |", check(register, R.id.register_btn));
        type(register, R.id.register_pwd_edt, "12345");
        // Lengths of 5 and 16 are refused and 15 passes, so the accepted range is 6 to 15
        // inclusive.
        assertEquals("密码长度6-15位 | 确定 |", check(register, R.id.register_btn));
        type(register, R.id.register_pwd_edt, "1234567890123456");
        assertEquals("密码长度6-15位 | 确定 |", check(register, R.id.register_btn));
        type(register, R.id.register_pwd_edt, "123456789012345");
        // Once the phone number and password pass, the missing SMS code is the next thing
        // reported.
        assertEquals("请输入短信验证码 | 确定 |", check(register, R.id.register_btn));
    }
}

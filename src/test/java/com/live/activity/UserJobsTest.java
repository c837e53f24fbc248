/*
 * Tests of signed-in jobs on MainActivity: logging out from the drawer header and from MeFragment,
 * changing the password, sending feedback, an expired session sending the user to login, and an
 * uncaught exception being reported to the server. Several tests post an unrelated project-list
 * answer while the screen waits for its own, to show the screen reacts only to the answer for its
 * request.
 */
package com.live.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.live.AppTest;
import com.live.api.SessionStore;
import com.live.api.request.ProjectListRequest;
import com.live.event.ApiResponse;
import com.live.flycadclient.R;
import com.live.fragment.MeFragment;
import com.live.vo.JsonData;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import host.Device;
import server.ApiServer;

public class UserJobsTest extends AppTest {

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void open(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.main_navigation)).getMenu().performIdentifierAction(item, 0);
        // Menu actions replace the fragment through a transaction that runs on the main looper, so
        // it is idled before the new fragment's views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started(Activity activity) throws Exception {
        // The app may start the next activity after a network answer, so the main looper is run
        // until a start is recorded, up to Device's ten-second limit.
        Device.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Another screen's answer comes while this one waits for its own: its spinner stays. */
    private static void anotherAnswerComes(ApiResponse other) {
        // Posted sticky on the default EventBus like a network answer; the still-showing dialog
        // shows the screen did not take it as its own.
        EventBus.getDefault().postSticky(other);
        assertNotNull(Device.showingDialog());
    }

    @Test
    public void logoutFromTheDrawerHeader() throws Exception {
        String phone = signedIn();
        MainActivity main = main();
        TextView user = ((NavigationView) main.findViewById(R.id.main_navigation)).getHeaderView(0)
                .findViewById(R.id.login_user_info);
        assertEquals(phone, user.getText().toString());
        user.performClick();
        assertEquals("确定退出账户？ | 取消 | 确定 |", Device.dialog());
        confirm();
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void logoutFromMeFragment() throws Exception {
        signedIn();
        MainActivity main = main();
        main.getFragmentManager().beginTransaction().replace(R.id.main_content, new MeFragment()).commit();
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.me_modify_password_line);
        assertEquals("修改密码！ | 确定 |", Device.dialog());
        confirm();
        click(main, R.id.me_exit);
        assertEquals("确定退出？ | 取消 | 确定 |", Device.dialog());
        Device.showingDialog().findViewById(R.id.cancel).performClick();
        // Two step-counted seconds with no started activity show that cancel does not log out.
        assertFalse(Device.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 2));
        // The project-list answer is fetched now, while the session is still valid, to be replayed
        // once the exit request is waiting.
        ApiResponse listed = send(new ProjectListRequest(1, 10));
        assertTrue(((JsonData) listed.parseBody()).isSuccess());
        click(main, R.id.me_exit);
        confirm();
        anotherAnswerComes(listed);
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void modifyPasswordChecksTheOldOneThenSendsToLogin() throws Exception {
        String phone = signedIn();
        MainActivity main = main();
        open(main, R.id.navigation_item_modify_password);
        assertEquals(phone, ((TextView) main.findViewById(R.id.login_name_edt)).getText().toString());
        // secret9 is a wrong old password and the repeat differs from the new one; the mismatch
        // dialog is read at once with Device.dialog, while the wrong old one needs the server's
        // answer.
        type(main, R.id.modify_oldpwd_edt, "secret9");
        type(main, R.id.modify_newpwd_edt, "secret2");
        type(main, R.id.modify_repwd_edt, "secret3");
        click(main, R.id.enter);
        assertEquals("两次密码不一致 | 确定 |", Device.dialog());
        confirm();
        type(main, R.id.modify_repwd_edt, "secret2");
        click(main, R.id.enter);
        assertEquals("旧密码错误 | 确定 |", answer());
        confirm();
        // secret1 is accepted as the old password, so it is the one signedIn() signed up with.
        type(main, R.id.modify_oldpwd_edt, "secret1");
        ApiResponse listed = send(new ProjectListRequest(1, 10));
        click(main, R.id.enter);
        anotherAnswerComes(listed);
        Intent login = started(main);
        assertEquals("密码修改成功，请重新登录", login.getStringExtra("INTENT_DATA_SHOW_MSG"));
        // The login screen built from the started intent shows its INTENT_DATA_SHOW_MSG extra in a
        // dialog.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals("密码修改成功，请重新登录 | 确定 |", Device.dialog());
        confirm();
        assertTrue(AccountTest.login(screen, phone, "secret2") instanceof MainActivity);
    }

    @Test
    public void feedbackIsSentAndCleared() throws Exception {
        signedIn();
        MainActivity main = main();
        open(main, R.id.navigation_item_feedback);
        type(main, R.id.feedback_title, "标题");
        click(main, R.id.enter);
        assertEquals("请输入反馈内容 | 确定 |", answer());
        confirm();
        type(main, R.id.feedback_content, "内容");
        ApiResponse listed = send(new ProjectListRequest(1, 10));
        click(main, R.id.enter);
        anotherAnswerComes(listed);
        assertEquals("提交成功，感谢您的反馈！ | 确定 |", answer());
        assertArrayEquals(new String[]{"标题", "内容"}, ApiServer.feedbacks.get(ApiServer.feedbacks.size() - 1));
        // After success the form is emptied, which the title field shows.
        assertEquals("", ((TextView) main.findViewById(R.id.feedback_title)).getText().toString());
    }

    @Test
    public void expiredSessionGoesToLoginWithItsMessage() throws Exception {
        startApp();
        // startApp() first registers the terminal; the session saved afterwards carries a token
        // the server never issued, so MainActivity's first request finds it expired.
        SessionStore.saveLogin(newPhone(), "expired-token");
        MainActivity main = main();
        Intent login = started(main);
        assertTrue(main.isFinishing());
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        assertEquals("登录超时，请重新登录 | 确定 |", Device.dialog());
    }

    @Test
    public void crashIsReported() throws Exception {
        startApp();
        // An uncaught exception on a thread other than the main one; the test passes once the
        // server's exception log holds its message, which shows the app's handler sent it.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("crash for the report");
        });
        thread.start();
        thread.join();
        Device.waitFor(() -> ApiServer.exceptionLogs.stream().anyMatch(log -> log.contains("crash for the report")));
    }
}

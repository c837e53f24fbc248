/*
 * Runs the calculation flow against the test server as a user would. A project is created from the
 * main screen, its steps are filled in and sent one page at a time, and the finished flow opens
 * the result screen, whose export writes an Excel sheet that is read back here with jxl. The
 * helpers share the activity field: create() sets it, top() and text() read its container and
 * views, check() returns the dialog of a refused step, and next() waits for the following step or
 * for the activity to finish. projectList() builds a MainActivity and keeps it in main, which
 * tests then pass to Device.follow to reach the screen that a list press opened. The tests cover
 * each method type, going back, resuming or restarting an unfinished project, and an expired
 * session.
 */
package com.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.live.AppTest;
import com.live.api.request.LogoutRequest;
import com.live.flycadclient.R;
import com.live.fragment.ProjectStepaFragment;
import com.live.fragment.ProjectStepbFragment;
import com.live.fragment.ProjectStepcFragment;
import com.live.fragment.ProjectStepdFragment;
import com.live.fragment.ProjectStepeFragment;
import com.live.fragment.ProjectStepfFragment;
import com.live.fragment.ProjectStepsFragment;
import com.live.fragment.ProjectStepuFragment;
import com.live.util.StorageUtils;
import com.live.vo.Project;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Locale;

import host.Device;
import jxl.Sheet;
import jxl.Workbook;

public class CalculationFlowTest extends AppTest {
    /**
     * Set by create() or by a test, and replaced whenever a resumed or restarted project opens a
     * new CalculationActivity.
     */
    CalculationActivity activity;

    Fragment top() {
        // Idling first lets a queued fragment transaction commit, so the fragment returned is the
        // one now on screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.step_content);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message that next shows while the step is not filled in. */
    String check() {
        click(activity, R.id.next_step);
        String message = Device.dialog();
        // Confirming closes the dialog, so the next click starts with no dialog open.
        confirm();
        return message;
    }

    /** Goes on from the current step; waits for the next step or for the flow to end. */
    Fragment next() throws Exception {
        // This is the step on screen before the click. Either a new fragment in the container or a
        // finishing activity means the step was accepted.
        Fragment before = top();
        click(activity, R.id.next_step);
        Device.waitFor(() -> activity.isFinishing() || top() != before);
        // Returns null once the flow has ended and the activity is finishing. That is how a test
        // sees the last step lead to the result.
        return activity.isFinishing() ? null : top();
    }

    /** + on the project page, a new project of the type, and its step a. */
    void create(String name, int method) throws Exception {
        signedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_add);
        // The + menu item starts CalculationActivity, which is followed from the main screen.
        activity = (CalculationActivity) Device.follow(main);
        type(activity, R.id.project_name, name);
        // Index 0 is a placeholder so that methods 1 to 5 pick R.id.method1 to R.id.method5
        // directly; for example, method 3 clicks R.id.method3.
        click(activity, new int[]{0, R.id.method1, R.id.method2, R.id.method3, R.id.method4, R.id.method5}[method]);
        Fragment create = top();
        click(activity, R.id.next_step);
        // Waits until the create page has been replaced, then checks that step a is shown and that
        // the title is the project name.
        Device.waitFor(() -> top() != create);
        assertTrue(top() instanceof ProjectStepaFragment);
        assertEquals(name, activity.getSupportActionBar().getTitle());
    }

    /** Fills step a for the type and goes on to step b. */
    void stepA(int method) throws Exception {
        type(activity, R.id.param_g, "100");
        type(activity, R.id.param_t, "1200");
        // Type 4 takes the A1, A2, B1 and B2 sizes instead of D2 and N. The values 50 > 40 and 80
        // > 60 get them past step a's A1 > B1 and A2 > B2 checks.
        if (method == 4) {
            type(activity, R.id.param_a1, "50");
            type(activity, R.id.param_a2, "80");
            type(activity, R.id.param_b1, "40");
            type(activity, R.id.param_b2, "60");
        } else {
            type(activity, R.id.param_d2, "10");
            type(activity, R.id.param_n, "2");
        }
        type(activity, R.id.param_t6, "50");
        type(activity, R.id.param_v2, "1");
        assertTrue(next() instanceof ProjectStepbFragment);
    }

    /** Steps b, c and d as a user fills them in; answers the step after d. */
    Fragment stepsBToD() throws Exception {
        type(activity, R.id.param_f, "2500");
        // Each next() must land on the expected step, so a refused page fails the assertion right
        // there.
        assertTrue(next() instanceof ProjectStepcFragment);
        type(activity, R.id.param_l2, "100");
        type(activity, R.id.param_b2, "0.2");
        assertTrue(next() instanceof ProjectStepdFragment);
        type(activity, R.id.param_h0, "1");
        type(activity, R.id.param_b3, "0.64");
        // Returns whatever step follows d, because that step depends on the type.
        return next();
    }

    /** The result screen that the finished flow opened. */
    ResultActivity result() throws Exception {
        assertTrue(activity.isFinishing());
        // Device.follow returns the screen that the finished activity started, and idling lets
        // that screen fill its views before they are read.
        ResultActivity result = (ResultActivity) Device.follow(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void fullRunOfMethodOneToTheResultAndItsExport() throws Exception {
        create("全流程", 1);
        stepA(1);
        // Step b comes up with 2500 already in param_f0.
        assertEquals("2500", text(R.id.param_f0));
        assertEquals("请输入计算频率 | 确定 |", check());
        // 3000000000 is larger than Integer.MAX_VALUE, and it gets the same refusal as an empty
        // frequency.
        type(activity, R.id.param_f, "3000000000");
        assertEquals("请输入计算频率 | 确定 |", check());
        type(activity, R.id.param_f, "2500");
        assertTrue(next() instanceof ProjectStepcFragment);
        // With these inputs the list at step c has three rows.
        assertEquals(3, ((ListView) activity.findViewById(R.id.param_list_t6l2)).getAdapter().getCount());
        assertEquals("请输入工件总长度 | 确定 |", check());
        type(activity, R.id.param_l2, ".");
        assertEquals("请输入工件总长度 | 确定 |", check());
        type(activity, R.id.param_l2, "100");
        assertEquals("请输入管壁厚度 | 确定 |", check());
        type(activity, R.id.param_b2, "0.2");
        // A0 of 0.95 under a locale that writes 0,95: stored, and shown again on the way back
        SeekBar a0 = activity.findViewById(R.id.param_a0);
        a0.setProgress(10);
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma. The finally block restores the old
        // default even if the step fails, so other tests do not run under it.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertTrue(next() instanceof ProjectStepdFragment);
        } finally {
            Locale.setDefault(locale);
        }
        // Going back must show progress 10 again, which holds only if the value stored under the
        // comma locale is read back correctly.
        click(activity, R.id.pre_step);
        assertTrue(top() instanceof ProjectStepcFragment);
        assertEquals(10, ((SeekBar) activity.findViewById(R.id.param_a0)).getProgress());
        assertTrue(next() instanceof ProjectStepdFragment);
        assertEquals("请输入铜管高度 | 确定 |", check());
        type(activity, R.id.param_h0, ".");
        assertEquals("请输入铜管高度 | 确定 |", check());
        type(activity, R.id.param_h0, "1");
        assertEquals("请输入铜管等效厚度 | 确定 |", check());
        type(activity, R.id.param_b3, "0.64");
        assertTrue(next() instanceof ProjectStepeFragment);
        // Choosing the second output shows the coil inner diameter row, which then becomes
        // required.
        click(activity, R.id.param_output2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.param_line_d1).getVisibility());
        assertEquals("请输入线圈内径 | 确定 |", check());
        type(activity, R.id.param_d1, ".");
        assertEquals("请输入线圈内径 | 确定 |", check());
        type(activity, R.id.param_d1, "15");
        assertTrue(next() instanceof ProjectStepfFragment);
        assertEquals("请输入线圈长度 | 确定 |", check());
        type(activity, R.id.param_l1, "3000000000");
        assertEquals("请输入线圈长度 | 确定 |", check());
        type(activity, R.id.param_l1, "120");
        assertTrue(next() instanceof ProjectStepuFragment);
        // The diameter typed as 15 on step e is shown on step u as "15.0".
        assertEquals("15.0", text(R.id.param_d1));
        assertEquals("请输入电压 | 确定 |", check());
        type(activity, R.id.param_ux, "3000000000");
        assertEquals("请输入电压 | 确定 |", check());
        type(activity, R.id.param_ux, "380");
        assertTrue(next() instanceof ProjectStepsFragment);
        // The voltage typed on step u reappears on step s in param_u.
        assertEquals("380", text(R.id.param_u));
        assertEquals("请输入铜管管孔面积 | 确定 |", check());
        type(activity, R.id.param_s9, ".");
        assertEquals("请输入铜管管孔面积 | 确定 |", check());
        type(activity, R.id.param_s9, "50");
        assertEquals("请输入B7 | 确定 |", check());
        // 上一步 goes back a step with its input kept, and 下一步 comes forward again
        click(activity, R.id.pre_step);
        assertTrue(top() instanceof ProjectStepuFragment);
        assertEquals("380", ((TextView) activity.findViewById(R.id.param_ux)).getText().toString());
        assertTrue(next() instanceof ProjectStepsFragment);
        type(activity, R.id.param_s9, "50");
        type(activity, R.id.param_b7, "5");
        // Once B7 is filled in the flow ends, so next() returns null instead of a step.
        assertEquals(null, next());

        ResultActivity result = result();
        assertEquals("计算结果", result.getSupportActionBar().getTitle());
        assertEquals("步进式", ((TextView) result.findViewById(R.id.param_jinliao)).getText().toString());
        assertEquals("0.3/100", ((TextView) result.findViewById(R.id.param_cailiao)).getText().toString());
        assertEquals("10", ((TextView) result.findViewById(R.id.param_d2)).getText().toString());
        assertEquals("2500", ((TextView) result.findViewById(R.id.param_f)).getText().toString());
        assertEquals(3, ((ListView) result.findViewById(R.id.param_list_group)).getAdapter().getCount());
        // water cooling (the second output) and, with L1 of 40 or more, the lead-out values
        assertEquals(View.VISIBLE, result.findViewById(R.id.single_result_line).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.single_result_line2).getVisibility());
        assertEquals("5", ((TextView) result.findViewById(R.id.param_b7)).getText().toString());
        click(result, R.id.param_b7_help);
        assertEquals(result.getString(R.string.param_b7_help) + " | 确定 |", Device.dialog());
        confirm();

        shadowOf(result).clickMenuItem(R.id.action_export);
        // The export asks first, with Cancel and Export buttons, and confirm() goes on with the
        // export.
        assertEquals("确定导出项目\"全流程\"的计算结果？ | 取消 | 导出 |", Device.dialog());
        confirm();
        assertEquals("导出成功，计算结果保存在:" + StorageUtils.getStorageDir() + " | 确定 |", Device.dialog());
        // The file is named after the project and written to the StorageUtils directory, the same
        // path that the success dialog shows.
        Workbook workbook = Workbook.getWorkbook(new File(StorageUtils.getStorageDir(), "全流程.xls"));
        Sheet sheet = workbook.getSheet(0);
        assertEquals("全流程计算结果", sheet.getName());
        // jxl's getCell takes the column first and then the row, so (4, 2) is the fifth column of
        // the third row.
        assertEquals("感应加热用感应器及系统设计软件计算结果", sheet.getCell(0, 0).getContents());
        assertEquals("项目名称：全流程", sheet.getCell(0, 2).getContents());
        assertEquals("进料方式采用：步进式", sheet.getCell(4, 2).getContents());
        assertEquals("计算频率（F）=2500Hz", sheet.getCell(0, 4).getContents());
        assertEquals("第1组数据", sheet.getCell(0, 7).getContents());
        // The S9 line sits five rows from the end, and B7 is on the last row.
        assertEquals("S9(铜管管孔面积) =50MM^2", sheet.getCell(0, sheet.getRows() - 5).getContents());
        assertEquals("B7 =5CM", sheet.getCell(0, sheet.getRows() - 1).getContents());
        // Closing the workbook releases the file it was read from.
        workbook.close();

        // The result screen's next button closes that screen.
        click(result, R.id.next_step);
        assertTrue(result.isFinishing());
    }

    @Test
    public void methodTwoChoosesItsMaterial() throws Exception {
        create("材料", 2);
        click(activity, R.id.select_material_line);
        // Clicking the material list in the dialog picks 铝, which step a then shows.
        Device.showingDialog().findViewById(R.id.material_lv).performClick();
        assertEquals("铝", text(R.id.material_name));
        stepA(2);
        assertEquals("铝", text(R.id.param_n1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.param_line_t6).getVisibility());

        // resumed, step a goes on with the same material
        press(projectList(), 0, false);
        confirm();
        // main was set by the projectList() call just above, so follow finds the screen that the
        // press started.
        activity = (CalculationActivity) Device.follow(main);
        Device.waitFor(() -> top() instanceof ProjectStepbFragment);
        // Going back from the resumed step b must rebuild step a with the chosen material still
        // set.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(top() instanceof ProjectStepaFragment);
        assertTrue(next() instanceof ProjectStepbFragment);
        assertEquals("铝", text(R.id.param_n1));
    }

    @Test
    public void methodFourGoesFromDToF() throws Exception {
        create("扁坯", 4);
        stepA(4);
        // At step b the D2 row stays hidden for type 4.
        assertEquals(View.GONE, activity.findViewById(R.id.param_line_d2).getVisibility());
        type(activity, R.id.param_f, "2500");
        assertTrue(next() instanceof ProjectStepcFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.param_line_m4t1l2).getVisibility());
        // Step c shows the type 4 T1/L2 row, with T1 already filled in as "480.0".
        assertEquals("480.0", text(R.id.param_t1));
        type(activity, R.id.param_l2, "100");
        type(activity, R.id.param_b2, "0.2");
        assertTrue(next() instanceof ProjectStepdFragment);
        type(activity, R.id.param_h0, "1");
        type(activity, R.id.param_b3, "0.64");
        // For type 4 the step after d is f rather than e, and step f hides the T6 row.
        assertTrue(next() instanceof ProjectStepfFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.param_line_t6).getVisibility());
    }

    @Test
    public void firstOutputOfStepEEndsWithTheResult() throws Exception {
        create("直接输出", 5);
        stepA(5);
        // Type 5 shows the L2 tip at step b.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.param_tip_l2).getVisibility());
        assertTrue(stepsBToD() instanceof ProjectStepeFragment);
        // With no output chosen on step e, next ends the flow directly instead of going on to step
        // f.
        assertEquals(null, next());
        ResultActivity result = result();
        // Without the water-cooling output the single result row stays hidden, unlike in the full
        // run.
        assertEquals(View.GONE, result.findViewById(R.id.single_result_line).getVisibility());
        Project project = (Project) result.getIntent().getSerializableExtra("project");
        assertEquals("直接输出", project.getName());

        // the finished project opens on its result
        RecyclerView list = projectList();
        // The list marks the project as finished with "已完成".
        assertEquals("已完成", ((TextView) list.getChildAt(0).findViewById(R.id.project_status)).getText().toString());
        press(list, 0, false);
        activity = (CalculationActivity) Device.follow(main);
        // A finished project's CalculationActivity finishes at once and opens the result screen,
        // which result() then follows.
        Device.waitFor(activity::isFinishing);
        assertTrue(result() instanceof ResultActivity);
    }

    /**
     * Set only by projectList(). Tests that follow a list press read it, so projectList() must run
     * before they call Device.follow(main).
     */
    MainActivity main;

    RecyclerView projectList() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.project_list);
        // the first page is in when the refresh indicator goes off
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh_list);
        // Waiting for the refresh indicator to turn off makes sure the first page of projects is
        // in the list before a row is read.
        Device.waitFor(() -> !refresh.isRefreshing());
        return list;
    }

    @Test
    public void unfinishedProjectResumesItsStepsOrStartsAgain() throws Exception {
        create("续算", 1);
        stepA(1);
        type(activity, R.id.param_f, "2500");
        assertTrue(next() instanceof ProjectStepcFragment);

        RecyclerView list = projectList();
        // After steps a and b the first row shows a count of 2.
        assertEquals("(计算次数:2)", ((TextView) list.getChildAt(0).findViewById(R.id.project_step)).getText().toString());
        press(list, 0, false);
        // An unfinished project asks whether to start again or to continue, and confirm()
        // continues.
        assertEquals("项目\"续算\"未完成计算，是否继续上次计算? | 重新开始 | 继续计算 |", Device.dialog());
        confirm();
        activity = (CalculationActivity) Device.follow(main);
        Device.waitFor(() -> top() instanceof ProjectStepcFragment);
        // Continuing rebuilds steps a, b and c, so the back stack holds three entries.
        assertEquals(3, activity.getFragmentManager().getBackStackEntryCount());
        assertEquals("续算", activity.getSupportActionBar().getTitle());
        // back walks the rebuilt steps
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(top() instanceof ProjectStepbFragment);
        assertEquals("2500", ((TextView) activity.findViewById(R.id.param_f)).getText().toString());

        // Pressing the same list again opens the dialog once more, and this time its cancel button
        // starts the project again.
        press(list, 0, false);
        Device.showingDialog().findViewById(R.id.cancel).performClick();
        activity = (CalculationActivity) Device.follow(main);
        Device.waitFor(() -> top() instanceof ProjectStepaFragment);
        // Starting again leaves only step a on the back stack, with its fields empty.
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        assertEquals("", ((TextView) activity.findViewById(R.id.param_g)).getText().toString());
    }

    @Test
    public void expiredSessionClosesTheCalculation() throws Exception {
        create("超时", 3);
        stepA(3);
        // Logging out on the server ends the session, so the next step request is refused.
        send(new LogoutRequest());
        type(activity, R.id.param_f, "2500");
        click(activity, R.id.next_step);
        Device.waitFor(activity::isFinishing);
        Intent login = shadowOf(activity).getNextStartedActivity();
        // The activity closes and starts LoginActivity, with the "login timed out" message in
        // INTENT_DATA_SHOW_MSG.
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("登录超时，请重新登录", login.getStringExtra("INTENT_DATA_SHOW_MSG"));

        // and on creating a project
        activity = Robolectric.buildActivity(CalculationActivity.class).setup().get();
        type(activity, R.id.project_name, "超时");
        click(activity, R.id.method1);
        // The create page's request gets the same answer in a fresh activity, before any step has
        // been sent.
        click(activity, R.id.next_step);
        Device.waitFor(activity::isFinishing);
        assertEquals("登录超时，请重新登录", shadowOf(activity).getNextStartedActivity().getStringExtra("INTENT_DATA_SHOW_MSG"));
    }
}

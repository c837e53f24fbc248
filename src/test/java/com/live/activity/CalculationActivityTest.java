/*
 * Checks CalculationActivity's own pages: the create-project page with its help links, and step a
 * of the parameter flow. Step a shows different input rows for each of the five calculation types
 * and checks its fields before going on. Fragments are shown through the activity and then found
 * again in the step_content container once the main looper has run the pending transactions.
 */
package com.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.live.AppTest;
import com.live.flycadclient.R;
import com.live.fragment.CreateProjectFragment;
import com.live.fragment.HelpFragment;
import com.live.fragment.ProjectStepaFragment;
import com.live.vo.V1Param;

import org.junit.Test;
import org.robolectric.Robolectric;

import host.Device;

public class CalculationActivityTest extends AppTest {

    /**
     * Rebuilt by showStepA or by the test itself; content(), shown() and type() all read from it.
     */
    private CalculationActivity activity;

    private Fragment content() {
        // Idling runs the queued fragment transaction first; without it the container could still
        // hold the earlier fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.step_content);
    }

    /**
     * Builds a fresh activity on every call so that views from a previous type cannot linger. The
     * step gets a param named "p" plus the type, for example "p4" for type 4.
     */
    private ProjectStepaFragment showStepA(int type) {
        activity = Robolectric.buildActivity(CalculationActivity.class).setup().get();
        ProjectStepaFragment fragment = new ProjectStepaFragment();
        fragment.setParam(new V1Param("p" + type, type));
        activity.showFragment(fragment);
        assertEquals(fragment, content());
        return fragment;
    }

    private boolean shown(int id) {
        // isShown is true only when the row and every parent are visible, so a row inside a hidden
        // group reads false.
        return activity.findViewById(id).isShown();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void opensTheCreateProjectPage() {
        activity = Robolectric.buildActivity(CalculationActivity.class).setup().get();
        assertTrue(content() instanceof CreateProjectFragment);
        assertEquals("新建项目", activity.getSupportActionBar().getTitle());
        activity.findViewById(R.id.next_step).performClick();
        // Pressing next with no project name stops with "please enter the project name".
        assertEquals("请输入项目名称 | 确定 |", Device.dialog());
        // each method's help page
        activity.findViewById(R.id.method3_help).performClick();
        assertTrue(content() instanceof HelpFragment);
        // The help page receives its method number through the fragment's "type" argument.
        assertEquals(3, content().getArguments().getInt("type"));
        assertEquals("EII3文件应用说明", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void stepAShowsTheRowsOfEachType() {
        // type: N6, N1 (carbon steel), material (type 2), D2, N, T6, V2 (type 3), A/B (type 4)
        boolean[][] rows = {
                {true, true, false, true, true, false, false, false},
                {true, false, true, true, true, true, false, false},
                {true, false, false, true, true, false, true, false},
                {true, false, false, false, false, true, false, true},
                {false, true, false, true, true, true, false, false}};
        // Listed in the same order as the columns of rows.
        int[] ids = {R.id.param_line_n6, R.id.param_line_m1n1, R.id.param_line_m2n1, R.id.param_line_d2,
                R.id.param_line_n, R.id.param_line_t6, R.id.param_line_v2, R.id.param_line_m4ab};
        // For example, type 4 shows only N6, T6 and the A/B row, so rows[3] is true at columns 0,
        // 5 and 7.
        for (int type = 1; type <= 5; type++) {
            showStepA(type);
            for (int i = 0; i < ids.length; i++) {
                // The message names the type and the column, such as "type 4 row 7", so a failure
                // points at one cell of the table.
                assertEquals("type " + type + " row " + i, rows[type - 1][i], shown(ids[i]));
            }
        }
    }

    @Test
    public void stepAChecksItsFieldsBeforeSending() {
        showStepA(1);
        activity.findViewById(R.id.param_t_help).performClick();
        assertEquals(activity.getString(R.string.param_t_help) + " | 确定 |", Device.dialog());
        activity.findViewById(R.id.next_step).performClick();
        assertEquals("请输入生产率 | 确定 |", Device.dialog());
        // A lone "." counts as no number and gets the same "enter the productivity" message as an
        // empty field.
        type(R.id.param_g, ".");
        activity.findViewById(R.id.next_step).performClick();
        assertEquals("请输入生产率 | 确定 |", Device.dialog());
        type(R.id.param_g, "100");
        activity.findViewById(R.id.next_step).performClick();
        assertEquals("请输入工件表面终温 | 确定 |", Device.dialog());
        type(R.id.param_t, "1200");
        activity.findViewById(R.id.next_step).performClick();
        // The checks run in a fixed order, one message per click: productivity, then final surface
        // temperature, then workpiece diameter.
        assertEquals("请输入工件直径 | 确定 |", Device.dialog());

        showStepA(4);
        type(R.id.param_g, "100");
        type(R.id.param_t, "1200");
        type(R.id.param_t6, "50");
        type(R.id.param_a1, "50");
        type(R.id.param_a2, "80");
        type(R.id.param_b1, "50");
        type(R.id.param_b2, "60");
        activity.findViewById(R.id.next_step).performClick();
        // Equal values fail: A1 of 50 against B1 of 50 is refused, so A1 must be strictly greater
        // than B1.
        assertEquals("请输入A1应大于B1，请确认 | 确定 |", Device.dialog());
        type(R.id.param_b1, "40");
        type(R.id.param_b2, "80");
        activity.findViewById(R.id.next_step).performClick();
        // With A1 50 now greater than B1 40, the next check, A2 80 against B2 80, is the one that
        // fails.
        assertEquals("请输入A2应大于B2，请确认 | 确定 |", Device.dialog());
    }
}

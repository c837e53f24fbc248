/*
 * Tests of the project list in MainActivity against the local server: paging with a footer row,
 * pull to refresh, delete by long press through a network failure, and a tap opening
 * CalculationActivity with the project. openList() must run after the projects are created, since
 * it builds the activity and waits for the first page; it sets main and list, which name() reads.
 */
package com.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.live.AppTest;
import com.live.activity.CalculationActivity;
import com.live.activity.MainActivity;
import com.live.api.request.CreateProjectRequest;
import com.live.flycadclient.R;
import com.live.vo.Project;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import host.Device;
import server.ApiServer;

public class ProjectFragmentTest extends AppTest {
    private MainActivity main;
    private RecyclerView list;

    private String name(int position) {
        // findViewByPosition returns null for a row not laid out, so name() only works for rows on
        // screen.
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.project_name))
                .getText().toString();
    }

    private void openList() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.project_list);
        // the first page is in when the refresh indicator goes off
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh_list);
        Device.waitFor(() -> !refresh.isRefreshing());
    }

    @Test
    public void pagesLoadMoreRefreshAndDelete() throws Exception {
        signedIn();
        for (int i = 1; i <= 12; i++) {
            // Twelve projects are created oldest to newest; the second argument runs 2, 3, 4, 5, 1
            // and round again as i % 5 cycles.
            send(new CreateProjectRequest("项目" + i, 1 + i % 5));
        }
        openList();
        // page one, newest first, then the footer row
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("项目12", name(0));
        assertEquals("(计算次数:0)", ((TextView) list.getChildAt(0).findViewById(R.id.project_step)).getText().toString());
        assertEquals("进行中", ((TextView) list.getChildAt(0).findViewById(R.id.project_status)).getText().toString());

        // the footer shows at the end: page two, and no footer after it
        list.scrollToPosition(10);
        Device.waitFor(() -> list.getAdapter().getItemCount() == 12);

        // pull to refresh brings a new project in on top
        send(new CreateProjectRequest("项目13", 1));
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // (the pull's spinner animation never ends without drawing, so its listener is called)
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.refresh_list))).onRefresh();
        // After the refresh the list holds page one again, ten rows and the footer, with the new
        // project at the top.
        Device.waitFor(() -> list.getAdapter().getItemCount() == 11 && name(0).equals("项目13"));

        // long press deletes, and 重试 after a network failure closes the message
        press(list, 0, true);
        assertEquals("确认删除项目\"项目13\"? | 取消 | 确认删除 |", Device.dialog());
        ApiServer.stop();
        try {
            confirm();
            assertEquals("网络异常，请检查网络后重试 | 重试 |", answer());
        } finally {
            ApiServer.start();
        }
        Dialog error = Device.showingDialog();
        confirm();
        assertFalse(error.isShowing());
        // The deletion goes through once the server is back, shown by the toast, and 项目12 moves to
        // the top.
        Device.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("项目12", name(0));

        // the list no longer meets the server's count, and loading more still comes to an end
        Device.waitFor(() -> {
            // Scrolling to the last item inside the condition triggers loading more on every step,
            // until the count settles at 11.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == 11;
        });
    }

    @Test
    public void tapOpensTheProject() throws Exception {
        signedIn();
        // The create answer's data is the new project's id, which the Project in the tapped row's
        // intent must carry.
        int id = (Integer) ((com.live.vo.JsonData) send(new CreateProjectRequest("新项目", 3)).parseBody()).getData();
        openList();
        press(list, 0, false);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CalculationActivity.class.getName(), intent.getComponent().getClassName());
        Project project = (Project) intent.getSerializableExtra("calculation_data_project");
        assertEquals(id, project.getId().intValue());
        assertFalse(intent.getBooleanExtra("calculation_data_project_no_step", false));
    }
}

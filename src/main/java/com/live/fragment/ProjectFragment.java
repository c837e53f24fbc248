/*
 * Shows the project list in a paged, pull-to-refresh RecyclerView, with long-press deletion and a
 * tap that opens the calculation screen. List and delete requests are sent with execute(), and
 * their results come back as sticky ApiResponse events on the main thread; onMessageEvent tells
 * them apart with each request type's matches(). State shared across these callbacks is the
 * projects list backing the adapter, the page number, the loading flag and noMore. initViews runs
 * in onActivityCreated and must come before onStart, which uses refreshLayout to start the first
 * load.
 */
package com.live.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.live.activity.CalculationActivity;
import com.live.activity.LoginActivity;
import com.live.activity.MainActivity;
import com.live.api.request.DeleteProjectRequest;
import com.live.api.request.ProjectListRequest;
import com.live.dialog.LoadingDialog;
import com.live.dialog.MessageDialog;
import com.live.event.ApiResponse;
import com.live.flycadclient.Application;
import com.live.flycadclient.R;
import com.live.recycler.DividerDecoration;
import com.live.recycler.FooterAdapter;
import com.live.recycler.ItemTouchListener;
import com.live.recycler.ItemViewHolder;
import com.live.recycler.LoadMoreScrollListener;
import com.live.recycler.LoopAdapter;
import com.live.vo.JsonData;
import com.live.vo.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的项目
 */
public class ProjectFragment extends AFragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Host activity, cast in onActivityCreated; a host that is not a MainActivity throws
     * ClassCastException there.
     */
    private MainActivity mainActivity;

    /**
     * Backing list handed to the adapter; it is changed in place and followed by
     * notifyDataSetChanged, and click positions index straight into it.
     */
    private List<Project> projects = new ArrayList<>();
    private FooterAdapter<Project> adapter;
    private MessageDialog alertDialog;
    private LoadingDialog loadingDialog;

    /**
     * True from the moment a list request is sent until its response event arrives; refresh,
     * load-more and onStart check it so two list requests do not overlap.
     */
    private boolean loading = false;
    /**
     * Set from each list response. hasMore() reports its negation, so the footer stops offering
     * more items once the server count is reached or a page comes back empty.
     */
    private boolean noMore = false;
    /**
     * One-based page of the latest list request: reset to 1 by refresh and onStart, incremented by
     * load-more.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_project, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        mainActivity.setActionBarTitle("我的项目");

        initViews();
    }

    /**
     * Marks loading before sending so scroll and refresh callbacks that fire meanwhile are
     * ignored; the page size is fixed at 10 and the result arrives in onMessageEvent.
     */
    private void loadProjects() {
        loading = true;
        new ProjectListRequest(page, 10).execute();
    }

    private void initViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.project_list);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new FooterAdapter<Project>(activity, R.layout.item_project, projects) {
            @Override
            public void convert(ItemViewHolder viewHolder, Project project) {
                viewHolder.setText(R.id.project_name, project.getName());
                viewHolder.setText(R.id.create_time, project.getCreate_time());
                viewHolder.setText(R.id.project_type, project.getTypeString());
                // A null step count is shown as zero, giving "(计算次数:0)".
                int stepCount = project.getStep_count() != null ? project.getStep_count() : 0;
                viewHolder.setText(R.id.project_step, String.format("(计算次数:%d)", stepCount));

                if (project.isComplete()) {
                    viewHolder.setText(R.id.project_status, "已完成");
                } else {
                    viewHolder.setText(R.id.project_status, "进行中");
                }
            }

            @Override
            public boolean hasMore() {
                return !noMore;
            }

        };
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(activity, 0, Application.dpToPx(1.0F), activity.getResources().getColor(R.color.divider)));
        recyclerView.setAdapter(adapter);

        // Long press asks for confirmation before deleting; the row position is captured here and
        // carried by the request so the response can remove the same row.
        recyclerView.addOnItemTouchListener(new ItemTouchListener(activity, new LoopAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, final int position) {
                final Project project = projects.get(position);
                alertDialog.showTwoButtons(String.format("确认删除项目\"%s\"?", project.getName()), "确认删除", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button sends the delete; the dialog is dismissed for
                        // either button.
                        if (which == R.id.enter) {
                            loadingDialog.show();
                            new DeleteProjectRequest(project, position).execute();
                        }

                        dialog.dismiss();
                    }
                });
                return true;
            }
        }, new LoopAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final Project project = projects.get(position);
                // A project that is not complete and has a nonzero step offers resume or restart.
                // A complete project, or one whose step is 0, opens straight away.
                if (!project.isComplete() && project.getStep() != 0) {
                    alertDialog.showTwoButtons(String.format("项目\"%s\"未完成计算，是否继续上次计算?", project.getName()), "继续计算", "重新开始", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == R.id.enter) {
                                CalculationActivity.start(activity, project);
                            } else {
                                CalculationActivity.startWithoutSteps(activity, project);
                            }

                            dialog.dismiss();
                        }
                    });
                } else {
                    CalculationActivity.start(activity, project);
                }
            }
        }));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a pending request only stops the spinner; the pending request
                // still completes and updates the list.
                if (loading) {
                    refreshLayout.setRefreshing(false);
                } else {
                    // Page 1 makes the response handler clear the list before adding, so a refresh
                    // replaces rather than appends.
                    page = 1;
                    loadProjects();
                }
            }
        });
        recyclerView.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            public void onLoadMore(View view) {
                // The page is bumped before sending so the response, having a page above 1,
                // appends to the current list.
                if (!loading) {
                    page++;
                    loadProjects();
                }
            }
        });

        // The listeners above read these dialogs only when the user acts, which is after initViews
        // has finished creating them.
        alertDialog = new MessageDialog(activity);
        loadingDialog = new LoadingDialog(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because the subscriber is sticky, registering here also delivers a response posted while
        // the fragment was stopped.
        EventBus.getDefault().register(this);
        // A still-pending request is left alone, since its response will arrive through the bus;
        // otherwise the list reloads from page 1 on every start.
        if (!loading) {
            page = 1;
            refreshLayout.setRefreshing(true);
            loadProjects();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // While unregistered, no events reach this fragment; sticky ones are picked up on the next
        // onStart.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(final ApiResponse response) {
        // Removing the sticky event stops it from being delivered again at the next registration.
        EventBus.getDefault().removeStickyEvent(response);

        if (ProjectListRequest.matches(response)) {
            // Cleared for every outcome, including errors, so a later pull or scroll can try
            // again.
            loading = false;
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            if (response.isSuccessful()) {
                JsonData jsonData = response.parseBody();
                if (jsonData.isSuccess()) { // 请求成功
                    // 加载列表数据
                    if (((ProjectListRequest) response.getRequest()).getPage() == 1) {
                        projects.clear();
                    }
                    // Example: server count 25 with pages of 10. Pages 1 and 2 leave 20 items,
                    // page 3 adds 5 to make 25, and noMore becomes true.
                    projects.addAll((Collection) jsonData.getData());

                    // noMore comes from the total count, or from an empty page once the list size
                    // misses the count, for example after a removal.
                    noMore = projects.size() == jsonData.getCount() || ((Collection) jsonData.getData()).isEmpty();

                    adapter.notifyDataSetChanged();
                } else { // 其他异常
                    // Server errors are checked in order: validator error shows its first tip,
                    // controller error shows its message, and an expired login opens the login
                    // screen and closes the main activity. Any other failure shows nothing.
                    if (jsonData.isValidatorError()) {
                        alertDialog.showMessage(jsonData.getFirstErrorTip());
                    } else if (jsonData.isControllerError()) {
                        alertDialog.showMessage(jsonData.getMsg());
                    } else if (jsonData.needLogin()) {
                        LoginActivity.startWithMessage(activity, "登录超时，请重新登录");
                        getMainActivity().finish();
                    }
                }
            } else { // 网络异常
                // Retry re-executes the same request object, so the same page is fetched again,
                // and loading is set back to true first.
                alertDialog.showConfirm("网络异常，请检查网络后重试", "重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        loading = true;
                        response.getRequest().execute();
                    }
                });
            }
        } else if (DeleteProjectRequest.matches(response)) {
            // Closes the loading dialog that was opened when the delete was confirmed.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            if (response.isSuccessful()) {
                JsonData jsonData = response.parseBody();
                if (jsonData.isSuccess()) {
                    DeleteProjectRequest request = (DeleteProjectRequest) response.getRequest();
                    // Removes the row at the position captured at the long press, read back from
                    // the request.
                    adapter.removeItem(request.getPosition());
                    Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
                } else { // 其他异常
                    if (jsonData.isValidatorError()) {
                        alertDialog.showMessage(jsonData.getFirstErrorTip());
                    } else if (jsonData.isControllerError()) {
                        alertDialog.showMessage(jsonData.getMsg());
                    } else if (jsonData.needLogin()) {
                        LoginActivity.startWithMessage(activity, "登录超时，请重新登录");
                        getMainActivity().finish();
                    }
                }
            } else { // 网络异常
                // Retry reopens the loading dialog and sends the same delete request, which keeps
                // its original position.
                alertDialog.showConfirm("网络异常，请检查网络后重试", "重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        loadingDialog.show();
                        response.getRequest().execute();
                    }
                });
            }
        }
    }
}

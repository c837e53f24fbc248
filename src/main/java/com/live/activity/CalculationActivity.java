/*
 * Hosts a project calculation as a stack of step fragments in one container. Started without a
 * project, it shows the create-project form. Started with a project, it fetches the project's
 * saved steps and reacts to the reply in one of three ways: it opens the first step fresh, replays
 * the saved steps onto the back stack, or hands a complete project to ResultActivity. Fragments
 * call back in through showFragment, goBack, clearBackStack, hideKeyboard and
 * getProject/setProject. Server replies arrive as sticky EventBus events only while the activity
 * is between onStart and onStop.
 */
package com.live.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.live.api.request.ProjectStepRequest;
import com.live.dialog.LoadingDialog;
import com.live.dialog.MessageDialog;
import com.live.event.ApiResponse;
import com.live.flycadclient.R;
import com.live.fragment.CreateProjectFragment;
import com.live.fragment.ProjectStepaFragment;
import com.live.fragment.ProjectStepbFragment;
import com.live.fragment.ProjectStepcFragment;
import com.live.fragment.ProjectStepdFragment;
import com.live.fragment.ProjectStepeFragment;
import com.live.fragment.ProjectStepfFragment;
import com.live.fragment.ProjectStepsFragment;
import com.live.fragment.ProjectStepuFragment;
import com.live.util.CommonUtil;
import com.live.vo.CalVo;
import com.live.vo.JsonData;
import com.live.vo.Project;
import com.live.vo.ProjectStep;
import com.live.vo.V1Param;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CalculationActivity extends AppCompatActivity {

    private LoadingDialog loadingDialog;
    private MessageDialog messageDialog;
    private Handler handler;
    private FragmentManager fragmentManager;
    private InputMethodManager inputMethodManager;
    /**
     * Project being worked on; filled from the intent or by a fragment through setProject, and
     * read by the step-loading code for its id, name, type and completion flag.
     */
    private Project project;
    /**
     * When true, saved steps are ignored and the first step opens fresh; only startWithoutSteps
     * sets it.
     */
    private boolean noStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cal_step);
        setActionBarTitle(getResources().getString(R.string.create_project));
        fragmentManager = getFragmentManager();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        loadingDialog = new LoadingDialog(this);
        messageDialog = new MessageDialog(this);
        handler = new Handler();
        // A project in the intent means resume: the title becomes its name and its steps are
        // requested, with the loading tip closed by whichever response arrives next. Without a
        // project, the create form is the first fragment.
        if (getIntent() != null && getIntent().getSerializableExtra("calculation_data_project") != null) {
            project = (Project) getIntent().getSerializableExtra("calculation_data_project");
            noStep = getIntent().getBooleanExtra("calculation_data_project_no_step", false);
            setActionBarTitle(project.getName());
            loadingDialog.showTip("数据加载中...");
            (new ProjectStepRequest(project.getId())).execute();
        } else {
            showCreateProjectFragment();
        }
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(title);
        }
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    private void showCreateProjectFragment() {
        showFragment(new CreateProjectFragment());
    }

    /**
     * Each call replaces the single container and adds one back-stack entry named by the
     * fragment's simple class name, so back pops fragments in reverse order of these calls.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.step_content, fragment);
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
    }

    public void clearBackStack() {
        // A null name with the inclusive flag pops every entry, leaving the back stack empty.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void goBack() {
        // With one entry or none, popping would leave the container blank, so the activity closes
        // instead.
        if (fragmentManager.getBackStackEntryCount() <= 1) {
            finish();
            return;
        }
        fragmentManager.popBackStack();
    }

    public void hideKeyboard() {
        View currentFocusView = getCurrentFocus();
        if (currentFocusView != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key walks the fragment stack through goBack rather than closing the
        // activity at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is tied to the visible lifetime, so replies posted while stopped wait as
        // sticky events until the next onStart.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(final ApiResponse response) {
        // Removing the sticky event first stops the same reply from being delivered again on a
        // later registration.
        EventBus.getDefault().removeStickyEvent(response);
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (ProjectStepRequest.matches(response)) {
            if (response.isSuccessful()) {
                JsonData jsonData = response.parseBody();
                if (jsonData.isSuccess()) {
                    List<ProjectStep> steps = (List<ProjectStep>) jsonData.getData();
                    // An empty or missing list, or the noStep flag, starts the first step with
                    // only the project's name, type and id.
                    if (steps == null || steps.isEmpty() || noStep) {
                        ProjectStepaFragment fragment = new ProjectStepaFragment();
                        V1Param param = new V1Param(project.getName(), project.getType());
                        param.setProjectId(project.getId());
                        fragment.setParam(param);
                        setActionBarTitle(project.getName());
                        showFragment(fragment);
                    } else {
                        loadSteps(steps);
                    }
                } else if (jsonData.isValidatorError()) {
                    messageDialog.showMessage(jsonData.getFirstErrorTip());
                } else if (jsonData.isControllerError()) {
                    messageDialog.showMessage(jsonData.getMsg());
                } else if (jsonData.needLogin()) {
                    // A login timeout sends the user to LoginActivity and closes this screen.
                    LoginActivity.startWithMessage(this, "登录超时，请重新登录");
                    finish();
                }
            } else {
                // Retry re-executes the request carried by the failed response, so the same
                // project's steps are fetched again.
                messageDialog.showConfirm("网络异常，请检查网络后重试", "重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        messageDialog.dismiss();
                        response.getRequest().execute();
                    }
                });
            }
        }
    }

    /**
     * Sorts the saved steps by ascending step number, keeps a prefix, and rebuilds the fragment
     * stack or opens the result screen from it.
     */
    private void loadSteps(List<ProjectStep> steps) {
        int size = steps.size();
        Collections.sort(steps, new Comparator<ProjectStep>() {
            @Override
            public int compare(ProjectStep lhs, ProjectStep rhs) {
                return lhs.getStep() - rhs.getStep();
            }
        });
        // Keep only the leading steps whose creation times do not go backwards
        if (size > 1) {
            // subList is a view of the sorted list that runs up to and including the step just
            // before the first backwards jump in creation time. For example, steps 1, 2 and 3
            // created at 10:00, 10:05 and 10:02 stop at i=1 because 10:05 > 10:02, so steps 1 and
            // 2 remain.
            List<ProjectStep> leadingSteps = null;
            for (int i = 0; i < size - 1; i++) {
                long createdAt = CommonUtil.parseDate("yyyy-MM-dd HH:mm:ss", steps.get(i).getCreate_time()).getTime();
                long nextCreatedAt = CommonUtil.parseDate("yyyy-MM-dd HH:mm:ss", steps.get(i + 1).getCreate_time()).getTime();
                if (createdAt > nextCreatedAt) {
                    leadingSteps = steps.subList(0, i + 1);
                    break;
                }
            }
            if (leadingSteps != null) {
                steps = leadingSteps;
                size = steps.size();
            }
        }
        // The list is non-empty here, because empty lists are routed away before this method and
        // trimming keeps at least one step, so size - 1 is a valid index.
        ProjectStep lastStep = steps.get(size - 1);
        Gson gson = new Gson();
        // The last kept step's saved parameters become the one param shared by every fragment. Its
        // project id, name and type are overwritten from the project.
        V1Param param = gson.fromJson(lastStep.getParam(), V1Param.class);
        param.setProjectId(project.getId());
        param.setProjectName(project.getName());
        param.setType(project.getType());
        CalVo calVo = gson.fromJson(lastStep.getResult(), CalVo.class);
        // A complete project skips the steps and goes straight to the results with the last step's
        // result.
        if (project.isComplete()) {
            ResultActivity.startResult(this, project, param, calVo);
            finish();
        } else {
            // The first-step fragment goes on first, then one or more fragments per saved step in
            // ascending order. The last saved step ends up visible and back walks through the
            // earlier ones. Each fragment gets its own step's result but the shared param.
            ProjectStepaFragment fragment = new ProjectStepaFragment();
            fragment.setParam(param);
            showFragment(fragment);
            for (int i = 0; i < size; i++) {
                ProjectStep step = steps.get(i);
                // Step numbers outside 1 to 5 add no fragment.
                switch (step.getStep()) {
                    case 1:
                        ProjectStepbFragment b = new ProjectStepbFragment();
                        b.setParams(param, gson.fromJson(step.getResult(), CalVo.class));
                        showFragment(b);
                        break;
                    case 2:
                        ProjectStepcFragment c = new ProjectStepcFragment();
                        c.setParams(param, gson.fromJson(step.getResult(), CalVo.class));
                        showFragment(c);
                        break;
                    case 3:
                        ProjectStepdFragment d = new ProjectStepdFragment();
                        d.setParams(param, gson.fromJson(step.getResult(), CalVo.class));
                        showFragment(d);

                        // Step 3 expands into the d and f fragments plus the e fragment between
                        // them, which is left out for project type 4. All three are built from the
                        // same step result.
                        if (project.getType() != 4) {
                            ProjectStepeFragment e = new ProjectStepeFragment();
                            e.setData(param, gson.fromJson(step.getResult(), CalVo.class));
                            showFragment(e);
                        }

                        ProjectStepfFragment f = new ProjectStepfFragment();
                        f.setData(param, gson.fromJson(step.getResult(), CalVo.class));
                        showFragment(f);
                        break;
                    case 4:
                        ProjectStepuFragment u = new ProjectStepuFragment();
                        u.setData(param, gson.fromJson(step.getResult(), CalVo.class));
                        showFragment(u);
                        break;
                    case 5:
                        ProjectStepsFragment s = new ProjectStepsFragment();
                        s.setData(param, gson.fromJson(step.getResult(), CalVo.class));
                        showFragment(s);
                        break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home button closes the activity directly, unlike the back key, which pops one
        // fragment at a time.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, CalculationActivity.class);
        context.startActivity(intent);
    }

    /**
     * Resumes an existing project and continues from its saved steps.
     */
    public static void start(Context context, Project project) {
        Intent intent = new Intent(context, CalculationActivity.class);
        intent.putExtra("calculation_data_project", project);
        context.startActivity(intent);
    }

    /**
     * Resumes an existing project but always starts again at the first step, ignoring its saved
     * steps.
     */
    public static void startWithoutSteps(Context context, Project project) {
        Intent intent = new Intent(context, CalculationActivity.class);
        intent.putExtra("calculation_data_project", project);
        intent.putExtra("calculation_data_project_no_step", true);
        context.startActivity(intent);
    }
}

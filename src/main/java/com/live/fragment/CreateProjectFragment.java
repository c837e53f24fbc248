/*
 * Form for creating a project. The user enters a name and picks one of five methods, each with a
 * help icon that opens HelpFragment for that method's number. The choice lives in selectedMethod,
 * which starts at 1 and is redrawn by updateMethodSelection after every change. Next step
 * validates the name, shows the loading dialog and sends CreateProjectRequest. The reply arrives
 * as a sticky ApiResponse event, and on success the returned id seeds both the V1Param handed to
 * ProjectStepaFragment and the activity's Project; the back stack is then cleared and that
 * fragment shown.
 */
package com.live.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.live.activity.CalculationActivity;
import com.live.activity.LoginActivity;
import com.live.api.request.CreateProjectRequest;
import com.live.dialog.LoadingDialog;
import com.live.dialog.MessageDialog;
import com.live.event.ApiResponse;
import com.live.flycadclient.R;
import com.live.util.CommonUtil;
import com.live.vo.JsonData;
import com.live.vo.Project;
import com.live.vo.V1Param;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateProjectFragment extends AFragment implements View.OnClickListener {
    private Button nextStepButton;
    private LinearLayout method1Line;
    private LinearLayout method2Line;
    private LinearLayout method3Line;
    private LinearLayout method4Line;
    private LinearLayout method5Line;
    private TextView method1Text;
    private TextView method2Text;
    private TextView method3Text;
    private TextView method4Text;
    private TextView method5Text;
    private ImageView method1Help;
    private ImageView method2Help;
    private ImageView method3Help;
    private ImageView method4Help;
    private ImageView method5Help;
    private EditText projectNameInput;

    private LoadingDialog loadingDialog;
    private MessageDialog errorDialog;

    private CalculationActivity calculationActivity;
    /**
     * Holds 1 to 5 and is sent with the request and stored in V1Param and Project; the default of
     * 1 means one option is highlighted when the form first appears.
     */
    private int selectedMethod = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_project, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        calculationActivity = getCalculationActivity();
        // bindViews needs onCreateView to have run, since findView reads the fragment's root view;
        // calculationActivity is set first because every later click calls it.
        bindViews();

        loadingDialog = new LoadingDialog(activity);
        errorDialog = new MessageDialog(activity);
    }

    private void bindViews()
    {
        projectNameInput = findView(R.id.project_name);
        method1Line = findView(R.id.method1_line);
        method1Text = findView(R.id.method1);
        method1Help = findView(R.id.method1_help);
        method2Line = findView(R.id.method2_line);
        method2Text = findView(R.id.method2);
        method2Help = findView(R.id.method2_help);
        method3Line = findView(R.id.method3_line);
        method3Text = findView(R.id.method3);
        method3Help = findView(R.id.method3_help);
        method4Line = findView(R.id.method4_line);
        method4Text = findView(R.id.method4);
        method4Help = findView(R.id.method4_help);
        method5Line = findView(R.id.method5_line);
        method5Text = findView(R.id.method5);
        method5Help = findView(R.id.method5_help);
        nextStepButton = findView(R.id.next_step);

        method1Text.setOnClickListener(this);
        method2Text.setOnClickListener(this);
        method3Text.setOnClickListener(this);
        method4Text.setOnClickListener(this);
        method5Text.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        method1Help.setOnClickListener(this);
        method2Help.setOnClickListener(this);
        method3Help.setOnClickListener(this);
        method4Help.setOnClickListener(this);
        method5Help.setOnClickListener(this);
        // Draws the initial state so the default selection is visible before any click.
        updateMethodSelection();
    }

    private void updateMethodSelection() {
        // Every option is reset to the unselected look first, so only the one matching
        // selectedMethod ends up highlighted; a value outside 1 to 5 leaves all five unselected.
        method1Line.setBackgroundResource(R.drawable.button_square_disable);
        method2Line.setBackgroundResource(R.drawable.button_square_disable);
        method3Line.setBackgroundResource(R.drawable.button_square_disable);
        method4Line.setBackgroundResource(R.drawable.button_square_disable);
        method5Line.setBackgroundResource(R.drawable.button_square_disable);
        method1Text.setTextColor(getResources().getColor(R.color.colorBlack));
        method2Text.setTextColor(getResources().getColor(R.color.colorBlack));
        method3Text.setTextColor(getResources().getColor(R.color.colorBlack));
        method4Text.setTextColor(getResources().getColor(R.color.colorBlack));
        method5Text.setTextColor(getResources().getColor(R.color.colorBlack));

        switch (selectedMethod) {
            case 1:
                method1Line.setBackgroundResource(R.drawable.button_square_selector);
                method1Text.setTextColor(getResources().getColor(R.color.colorWhite));
                break;
            case 2:
                method2Line.setBackgroundResource(R.drawable.button_square_selector);
                method2Text.setTextColor(getResources().getColor(R.color.colorWhite));
                break;
            case 3:
                method3Line.setBackgroundResource(R.drawable.button_square_selector);
                method3Text.setTextColor(getResources().getColor(R.color.colorWhite));
                break;
            case 4:
                method4Line.setBackgroundResource(R.drawable.button_square_selector);
                method4Text.setTextColor(getResources().getColor(R.color.colorWhite));
                break;
            case 5:
                method5Line.setBackgroundResource(R.drawable.button_square_selector);
                method5Text.setTextColor(getResources().getColor(R.color.colorWhite));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, including help icons and option taps, before the
        // click itself is handled.
        calculationActivity.hideKeyboard();

        switch (v.getId()) {
            case R.id.method1:
                selectedMethod = 1;
                updateMethodSelection();
                break;
            case R.id.method1_help:
                // Help opens a page for the option's number without changing the current
                // selection.
                calculationActivity.showFragment(HelpFragment.newInstance(1));
                break;
            case R.id.method2:
                selectedMethod = 2;
                updateMethodSelection();
                break;
            case R.id.method2_help:
                calculationActivity.showFragment(HelpFragment.newInstance(2));
                break;
            case R.id.method3:
                selectedMethod = 3;
                updateMethodSelection();
                break;
            case R.id.method3_help:
                calculationActivity.showFragment(HelpFragment.newInstance(3));
                break;
            case R.id.method4:
                selectedMethod = 4;
                updateMethodSelection();
                break;
            case R.id.method4_help:
                calculationActivity.showFragment(HelpFragment.newInstance(4));
                break;
            case R.id.method5:
                selectedMethod = 5;
                updateMethodSelection();
                break;
            case R.id.method5_help:
                calculationActivity.showFragment(HelpFragment.newInstance(5));
                break;
            case R.id.next_step:
                // The name is trimmed first, so input made only of spaces becomes empty and
                // triggers the name prompt; the name check runs before the method check.
                String projectName = projectNameInput.getText().toString().trim();
                if (CommonUtil.isEmpty(projectName)) {
                    errorDialog.showMessage("请输入项目名称");
                    return;
                } else if (selectedMethod == 0) {
                    errorDialog.showMessage("请选择项目类型");
                    return;
                } else {
                    // The loading dialog is dismissed in onMessageEvent when any response arrives.
                    loadingDialog.show();
                    new CreateProjectRequest(projectName, selectedMethod).execute();
                    break;
                }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers any sticky ApiResponse still held, so a reply that arrived while
        // the fragment was stopped is handled when it returns.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(ApiResponse response) {
        // Every ApiResponse, matching or not, is removed from sticky storage and closes the
        // loading dialog before the request type is checked.
        EventBus.getDefault().removeStickyEvent(response);

        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (CreateProjectRequest.matches(response)) {
            if (response.isSuccessful()) {
                JsonData jsonData = response.parseBody();
                if (jsonData.isSuccess()) {
                    // Name and method are read from the current fields when the reply arrives, not
                    // taken from the values that were sent.
                    String projectName = projectNameInput.getText().toString().trim();
                    ProjectStepaFragment fragment = new ProjectStepaFragment();
                    V1Param param = new V1Param(projectName, selectedMethod);
                    // The response data is cast to Integer as the new project's id; both the step
                    // parameters and the activity's Project use it.
                    param.setProjectId((Integer) jsonData.getData());
                    fragment.setParam(param);
                    calculationActivity.setProject(new Project((Integer) jsonData.getData(), projectName, selectedMethod));
                    calculationActivity.setActionBarTitle(projectName);
                    // The clear runs before showFragment, so it cannot remove the step fragment
                    // being shown.
                    calculationActivity.clearBackStack();
                    calculationActivity.showFragment(fragment);
                } else {
                    // Checked in order: a validator error shows its first tip, a controller error
                    // shows its message, and a login timeout opens login and finishes this
                    // activity; any other failure shows nothing.
                    if (jsonData.isValidatorError()) {
                        errorDialog.showMessage(jsonData.getFirstErrorTip());
                    } else if (jsonData.isControllerError()) {
                        errorDialog.showMessage(jsonData.getMsg());
                    } else if (jsonData.needLogin()) {
                        LoginActivity.startWithMessage(activity, "登录超时，请重新登录");
                        getCalculationActivity().finish();
                    }
                }
            } else {
                // Retry re-runs the same request but does not reopen the loading dialog.
                errorDialog.showConfirm("网络异常，请检查网络后重试", "重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        errorDialog.dismiss();
                        response.getRequest().execute();
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is reset each time the fragment resumes, because a successful creation and
        // other screens set their own title.
        calculationActivity.setActionBarTitle(getResources().getString(R.string.create_project));
    }
}

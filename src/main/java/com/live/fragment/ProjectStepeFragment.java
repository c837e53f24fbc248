/*
 * Lets the user choose one of two output options and, for the second, enter D1, then sends the
 * parameters through V1MapRequest with the argument 3. onClick validates the input, writes N5 (0
 * or 1) and D1 into the shared V1Param and executes the request. The reply comes back as a sticky
 * ApiResponse on the main thread in onMessageEvent, which is registered only between onStart and
 * onStop. On success, N5 picks the path: N5 other than 1 opens ResultActivity and closes the
 * calculation activity, while N5 of 1 hands the same params and the returned CalVo to
 * ProjectStepfFragment. Server errors appear in a dialog, an expired login leads to LoginActivity,
 * and a network failure offers to retry the same request.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.live.activity.CalculationActivity;
import com.live.activity.LoginActivity;
import com.live.activity.ResultActivity;
import com.live.api.request.V1MapRequest;
import com.live.dialog.LoadingDialog;
import com.live.dialog.MessageDialog;
import com.live.event.ApiResponse;
import com.live.flycadclient.R;
import com.live.util.CommonUtil;
import com.live.vo.CalVo;
import com.live.vo.JsonData;
import com.live.vo.V1Param;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProjectStepeFragment extends AFragment implements View.OnClickListener {
  private Button preStepButton;
  private Button nextStepButton;
  private RadioGroup outputGroup;
  private RadioButton option1Button;
  private RadioButton option2Button;
  private LinearLayout d1Layout;
  private EditText d1Input;
  private ImageView d1HelpIcon;
  private LoadingDialog progressDialog;
  private MessageDialog alertDialog;
  private CalculationActivity calculationActivity;

  /**
   * Shared parameter object passed in through setData. onClick writes N5 and D1 into it, and the
   * same instance goes on to the next fragment or to ResultActivity, so the values entered here
   * carry forward.
   */
  private V1Param params;
  private CalVo calVo;

  /**
   * The creator calls this before the fragment is shown. onStart allows a null params and then
   * leaves the inputs at their layout defaults.
   */
  public void setData(V1Param params, CalVo calVo) {
    this.params = params;
    this.calVo = calVo;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_stepe, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    this.calculationActivity = this.getCalculationActivity();
    progressDialog = new LoadingDialog(calculationActivity);
    alertDialog = new MessageDialog(activity);
    initViews();
  }

  private void initViews() {
    preStepButton = findView(R.id.pre_step);
    nextStepButton = findView(R.id.next_step);
    outputGroup = findView(R.id.param_output);
    option1Button = findView(R.id.param_output1);
    option2Button = findView(R.id.param_output2);
    d1Layout = findView(R.id.param_line_d1);
    d1Input = findView(R.id.param_d1);
    d1HelpIcon = findView(R.id.param_d1_help);
    d1HelpIcon.setOnClickListener(this);
    option1Button.setOnClickListener(this);
    option2Button.setOnClickListener(this);
    preStepButton.setOnClickListener(this);
    nextStepButton.setOnClickListener(this);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registering here delivers any sticky ApiResponse that was posted while the fragment was
    // stopped, so a reply that arrives in the background is handled when the fragment returns.
    EventBus.getDefault().register(this);
    if (this.params != null) {
      // Only an N5 of exactly 1 selects the second option. A null N5 or any other value falls back
      // to option 1.
      if (params.getN5() != null && params.getN5() == 1) {
        this.outputGroup.check(R.id.param_output2);
      } else {
        this.outputGroup.check(R.id.param_output1);
      }
      if (params.getD1() != null) {
        this.d1Input.setText(params.getD1().toString());
      }
      // Checking the group in code does not call onClick, so the D1 row's visibility is synced
      // here.
      updateOutputVisibility();
    }
  }


  @Override
  public void onStop() {
    super.onStop();
    // Pairs with the register call in onStart, so a stopped fragment receives no replies until it
    // starts again.
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onMessageEvent(ApiResponse response) {
    // The sticky event is removed first so that neither the next fragment nor this one after a
    // restart handles the same reply again.
    EventBus.getDefault().removeStickyEvent(response);
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    // Responses that V1MapRequest.matches rejects are ignored; the loading dialog has already been
    // closed by this point.
    if (V1MapRequest.matches(response)) {
      if (response.isSuccessful()) {
        JsonData data = response.parseBody();
        if (data.isSuccess()) {
          // 计算是否需要继续计算
          if (params.getN5() != 1) {
            // N5 other than 1 means option 1 was chosen, so the returned CalVo is treated as
            // final, and the project, params and CalVo go to ResultActivity.
            ResultActivity.startResult(calculationActivity, calculationActivity.getProject(), params, (CalVo) data.getData());
            calculationActivity.finish();
          } else {
            // With N5 of 1 the flow continues to the L1 screen, which reads the new CalVo in its
            // initViews.
            ProjectStepfFragment nextFragment = new ProjectStepfFragment();
            nextFragment.setData(params, (CalVo) data.getData());
            calculationActivity.showFragment(nextFragment);
          }
        } else {
          // A validation failure shows only the first error tip, and a controller failure shows
          // the server message.
          if (data.isValidatorError()) {
            alertDialog.showMessage(data.getFirstErrorTip());
          } else if (data.isControllerError()) {
            alertDialog.showMessage(data.getMsg());
          } else if (data.needLogin()) {
            // The login screen replaces the whole calculation, so the calculation activity is
            // finished.
            LoginActivity.startWithMessage(activity, "登录超时，请重新登录");
            getCalculationActivity().finish();
          }
        }
      } else {
        // Retry re-executes the request object carried in the response, and its reply arrives
        // through this handler again.
        alertDialog.showConfirm("网络异常，请检查网络后重试", "重试", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            alertDialog.dismiss();
            response.getRequest().execute();
          }
        });
      }

    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.pre_step:
        this.calculationActivity.goBack();
        break;
      case R.id.next_step:
        // Dispatches on the checked option; if no option is checked, nothing is sent.
        switch (outputGroup.getCheckedRadioButtonId()) {
          case R.id.param_output1:
            progressDialog.show();
            // Option 1 only sets N5 to 0 and leaves any earlier D1 in params as it was.
            this.params.setN5(0);
            new V1MapRequest(this.params.getType(), 3).fromParam(this.params).execute();
            break;
          case R.id.param_output2:
            String d1 = this.d1Input.getText().toString();
            // D1 is checked before the dialog is shown or params is changed, so an invalid entry
            // leaves both untouched.
            if (!CommonUtil.isNumber(d1)) {
              alertDialog.showMessage("请输入线圈内径");
              return;
            }
            progressDialog.show();
            // D1 is stored together with N5 set to 1 so that the request built from params carries
            // both.
            this.params.setD1(Double.parseDouble(d1));
            this.params.setN5(1);
            new V1MapRequest(this.params.getType(), 3).fromParam(this.params).execute();
            break;
        }
        break;
      case R.id.param_d1_help:
        alertDialog.showMessage(getString(R.string.param_d1_help));
        break;
      case R.id.param_output1:
      case R.id.param_output2:
        // Either radio button refreshes the D1 row as soon as it is tapped.
        this.updateOutputVisibility();
        break;
    }
  }

  /**
   * Shows the D1 row only for option 2 and hides it for option 1. If no option is checked, the
   * visibility is left unchanged.
   */
  public void updateOutputVisibility() {
    switch (this.outputGroup.getCheckedRadioButtonId()) {
      case R.id.param_output1:
        this.d1Layout.setVisibility(View.GONE);
        break;
      case R.id.param_output2:
        this.d1Layout.setVisibility(View.VISIBLE);
        break;
    }
  }

}

/*
 * Shows T6 and L1 from the previous step's CalVo, takes an integer L1 from the user and sends the
 * shared V1Param through V1MapRequest with the argument 4. initViews fills the labels from calVo,
 * so setData must run before the view is created, and onStart then refills the input and sets the
 * final T6 visibility. The reply arrives as a sticky ApiResponse on the main thread while the
 * fragment is started. On success, the same params and the returned CalVo are handed to
 * ProjectStepuFragment. Errors are shown in a dialog or lead to the login screen, and a network
 * failure offers to retry.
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

/**
 * 关于L1
 */
public class ProjectStepfFragment extends AFragment implements View.OnClickListener {
  private Button preStepButton;
  private Button nextStepButton;
  private TextView t6Text;
  private TextView l1Label;
  private EditText l1Input;
  private LinearLayout t6Layout;
  private ImageView l1HelpIcon;
  private LoadingDialog progressDialog;
  private MessageDialog alertDialog;
  private CalculationActivity calculationActivity;

  /**
   * The same V1Param instance the previous screen filled. onClick adds L1 to it before sending.
   */
  private V1Param params;
  /**
   * Result of the previous request. initViews dereferences it without a null check, so it has to
   * be set before the view is built.
   */
  private CalVo calVo;

  /**
   * Must be called before the fragment's view is created because initViews reads calVo.
   */
  public void setData(V1Param params, CalVo calVo) {
    this.params = params;
    this.calVo = calVo;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_stepf, container, false);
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
    t6Text = findView(R.id.param_t6);
    l1Label = findView(R.id.param_o_l1);
    l1Input = findView(R.id.param_l1);
    l1HelpIcon = findView(R.id.param_l1_help);
    t6Layout = findView(R.id.param_line_t6);
    // 有T6时显示T6
    if (this.calVo.getT6() != null) {
      t6Layout.setVisibility(View.VISIBLE);
      t6Text.setText(String.valueOf(calVo.getT6()));
    } else {
      t6Layout.setVisibility(View.GONE);
    }
    // The L1 from the server is shown as a label beside the input. The input itself is prefilled
    // from params in onStart.
    l1Label.setText(String.valueOf(calVo.getL1()));
    l1HelpIcon.setOnClickListener(this);
    preStepButton.setOnClickListener(this);
    nextStepButton.setOnClickListener(this);
  }

  @Override
  public void onStart() {
    super.onStart();
    // A sticky reply posted while the fragment was stopped is delivered on this registration.
    EventBus.getDefault().register(this);
    if (params != null) {
      if (this.params.getL1() != null) {
        this.l1Input.setText(this.params.getL1().toString());
      }
      // 类型为4或没有T6时隐藏T6
      if (params.getType() == 4 || this.calVo.getT6() == null) {
        this.t6Layout.setVisibility(View.GONE);
      } else {
        this.t6Layout.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onMessageEvent(ApiResponse response) {
    // Removing the sticky event keeps the same reply from being handled again after a restart or
    // by the next screen.
    EventBus.getDefault().removeStickyEvent(response);
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    if (V1MapRequest.matches(response)) {
      if (response.isSuccessful()) {
        JsonData data = response.parseBody();
        if (data.isSuccess()) {
          // Success moves on to the voltage screen with the accumulated params and the CalVo
          // returned by this request.
          ProjectStepuFragment nextFragment = new ProjectStepuFragment();
          nextFragment.setData(params, (CalVo) data.getData());
          calculationActivity.showFragment(nextFragment);
        } else {
          // Validation errors show the first tip and controller errors show the server message. An
          // expired login goes to LoginActivity and closes the calculation.
          if (data.isValidatorError()) {
            alertDialog.showMessage(data.getFirstErrorTip());
          } else if (data.isControllerError()) {
            alertDialog.showMessage(data.getMsg());
          } else if (data.needLogin()) {
            LoginActivity.startWithMessage(activity, "登录超时，请重新登录");
            getCalculationActivity().finish();
          }
        }
      } else {
        // Retry re-executes the original request, and its reply comes back through this handler.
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
        // Nothing in params changes, and no dialog is shown, until the text passes the integer
        // check.
        String l1 = this.l1Input.getText().toString();
        if (!CommonUtil.isInteger(l1)) {
          alertDialog.showMessage("请输入线圈长度");
          return;
        }
        progressDialog.show();
        // L1 is an int, so "12.5" or any other non-integer text was asked for again above.
        this.params.setL1(Integer.parseInt(l1));
        // The argument 4 follows the 3 used by the previous screen; the reply is handled in
        // onMessageEvent.
        new V1MapRequest(this.params.getType(), 4).fromParam(this.params).execute();
        break;
      case R.id.param_l1_help:
        alertDialog.showMessage(getString(R.string.param_l1_help));
        break;
    }
  }

}

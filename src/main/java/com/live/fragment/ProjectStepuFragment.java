/*
 * Shows D1, L1, P, P2, P3, Q1, Y, G1 and U0 from the previous step's CalVo, takes an integer
 * voltage U and sends the shared V1Param through V1MapRequest with the argument 5. initViews reads
 * calVo to fill the labels, so setData must be called before the view is created, and onStart
 * prefills the voltage from params. The reply arrives on the main thread as a sticky ApiResponse
 * while the fragment is between onStart and onStop. On success, the same params and the returned
 * CalVo go to ProjectStepsFragment. Errors are shown in a dialog or lead to LoginActivity, and a
 * network failure offers a retry.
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

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProjectStepuFragment extends AFragment implements View.OnClickListener {
  /**
   * Read-only labels filled once from calVo in initViews.
   */
  private TextView d1Text;
  private TextView l1Text;
  private TextView pText;
  private TextView p2Text;
  private TextView p3Text;
  private TextView cosqText;
  private TextView yText;
  private TextView g1Text;
  private TextView u0Text;

  private EditText uxInput;
  private ImageView uxHelpIcon;
  private Button preStepButton;
  private Button nextStepButton;
  private LoadingDialog progressDialog;
  private MessageDialog alertDialog;
  private CalculationActivity calculationActivity;

  /**
   * The V1Param instance shared across the screens. onClick adds U to it before sending.
   */
  private V1Param params;
  private CalVo calVo;

  /**
   * Has to run before the view is created; initViews dereferences calVo with no null check.
   */
  public void setData(V1Param params, CalVo calVo) {
    this.params = params;
    this.calVo = calVo;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_stepu, container, false);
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
    d1Text = findView(R.id.param_d1);
    l1Text = findView(R.id.param_l1);
    pText = findView(R.id.param_p);
    p2Text = findView(R.id.param_p2);
    p3Text = findView(R.id.param_p3);
    cosqText = findView(R.id.param_cosq);
    yText = findView(R.id.param_y);
    g1Text = findView(R.id.param_g1);
    u0Text = findView(R.id.param_u0);
    uxInput = findView(R.id.param_ux);
    uxHelpIcon = findView(R.id.param_ux_help);
    // 展示参数
    d1Text.setText(String.valueOf(this.calVo.getD1()));
    l1Text.setText(String.valueOf(this.calVo.getL1()));
    pText.setText(String.valueOf(this.calVo.getP()));
    p2Text.setText(String.valueOf(this.calVo.getP2()));
    // BigDecimal.valueOf rounds the double's shortest decimal form, so 1.005 shows as 1.01.
    p3Text.setText(BigDecimal.valueOf(this.calVo.getP3()).setScale(2, RoundingMode.HALF_UP).toString());
    // This screen's cos q label shows Q1, while ProjectStepsFragment fills its cos q label from
    // C2.
    cosqText.setText(String.valueOf(this.calVo.getQ1()));
    yText.setText(String.valueOf(this.calVo.getY()));
    g1Text.setText(String.valueOf(this.calVo.getG1()));
    u0Text.setText(String.valueOf(this.calVo.getU0()));

    uxHelpIcon.setOnClickListener(this);
    preStepButton.setOnClickListener(this);
    nextStepButton.setOnClickListener(this);
  }


  @Override
  public void onStart() {
    super.onStart();
    // Registration delivers a sticky reply that was posted while the fragment was stopped.
    EventBus.getDefault().register(this);
    if (this.params != null) {
      // The voltage is prefilled only when params already holds a U, for example from an earlier
      // pass through this screen.
      if (this.params.getU() != null) {
        uxInput.setText(this.params.getU().toString());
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
    // Removing the sticky event first keeps the reply from being handled again after a restart or
    // by the next screen.
    EventBus.getDefault().removeStickyEvent(response);
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    if (V1MapRequest.matches(response)) {
      if (response.isSuccessful()) {
        JsonData data = response.parseBody();
        if (data.isSuccess()) {
          // Success moves to the S9/B7 screen with the same params and the CalVo returned for the
          // argument 5.
          ProjectStepsFragment nextFragment = new ProjectStepsFragment();
          nextFragment.setData(params, (CalVo) data.getData());
          calculationActivity.showFragment(nextFragment);
        } else {
          // Validation errors show the first tip and controller errors show the server message. An
          // expired login goes to LoginActivity and finishes the calculation.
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
        // Retry re-executes the same request object, and its reply returns through this handler.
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
        String uText = this.uxInput.getText().toString();
        // Neither params nor the loading dialog is touched until the voltage passes isInteger.
        if (!CommonUtil.isInteger(uText)) {
          alertDialog.showMessage("请输入电压");
          return;
        }
        progressDialog.show();
        // The voltage is an int, so "220.5" or non-numeric text was asked for again above.
        this.params.setU(Integer.parseInt(uText));
        // The argument 5 sits between the 4 of the L1 screen and the 6 of ProjectStepsFragment.
        new V1MapRequest(this.params.getType(), 5).fromParam(this.params).execute();
        break;
      case R.id.param_ux_help:
        alertDialog.showMessage(getString(R.string.param_u_help));
        break;
    }
  }

}

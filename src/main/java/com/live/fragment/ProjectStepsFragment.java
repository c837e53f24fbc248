/*
 * Shows the values computed by the previous request, takes S9 and, except for type 4, B7, and
 * sends the shared V1Param through V1MapRequest with the argument 6. initViews fills read-only
 * labels from calVo, so setData must be called before the view is created. onStart prefills the
 * inputs and hides the B7 row for type 4, which matches the check in onClick. On a successful
 * reply, which arrives as a sticky ApiResponse on the main thread, ResultActivity opens with the
 * project, params and final CalVo, and the calculation activity finishes. Errors are shown in a
 * dialog or send the user to LoginActivity, and a network failure offers to retry the request.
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

public class ProjectStepsFragment extends AFragment implements View.OnClickListener {
  /**
   * Read-only labels filled once in initViews from the previous step's CalVo.
   */
  private TextView uText;
  private TextView wText;
  private TextView iText;
  private TextView hText;
  private TextView zText;
  private TextView jText;
  private TextView cosqText;
  private TextView axText;
  private TextView axNumText;
  /**
   * Both inputs are prefilled from params in onStart and parsed with Double.valueOf in onClick.
   */
  private EditText s9Input;
  private EditText b7Input;

  private ImageView b7HelpIcon;
  private ImageView s9HelpIcon;
  /**
   * Hidden for type 4, matching onClick, which skips reading B7 for that type.
   */
  private LinearLayout b7Layout;
  private Button preStepButton;
  private Button nextStepButton;
  private LoadingDialog progressDialog;
  private MessageDialog alertDialog;
  private CalculationActivity calculationActivity;

  /**
   * Shared parameter object from earlier screens. onClick adds S9 and, except for type 4, B7
   * before it goes to ResultActivity.
   */
  private V1Param params;
  private CalVo calVo;

  /**
   * Must run before the view is created because initViews reads calVo directly.
   */
  public void setData(V1Param params, CalVo calVo) {
    this.params = params;
    this.calVo = calVo;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_steps, container, false);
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
    uText = findView(R.id.param_u);
    wText = findView(R.id.param_w);
    iText = findView(R.id.param_i);
    hText = findView(R.id.param_h);
    zText = findView(R.id.param_z);
    jText = findView(R.id.param_j);
    cosqText = findView(R.id.param_cosq);
    axText = findView(R.id.param_ax);
    axNumText = findView(R.id.param_ax_num);
    // 铜管管孔面积
    s9Input = findView(R.id.param_s9);
    b7Input = findView(R.id.param_b7);
    // 帮助
    b7HelpIcon = findView(R.id.param_b7_help);
    s9HelpIcon = findView(R.id.param_s9_help);
    b7Layout = findView(R.id.param_line_b7);
    // 展示参数
    uText.setText(String.valueOf(this.calVo.getU()));
    wText.setText(String.valueOf(this.calVo.getW()));
    // I, H, Z and J go through CommonUtil.formatNumber, while U and W above are printed with
    // String.valueOf.
    iText.setText(CommonUtil.formatNumber(this.calVo.getI()));
    hText.setText(CommonUtil.formatNumber(this.calVo.getH()));
    zText.setText(CommonUtil.formatNumber(this.calVo.getZ()));
    jText.setText(CommonUtil.formatNumber(this.calVo.getJ()));
    // The cos q label shows C2, and the Ax number label shows V.
    cosqText.setText(CommonUtil.formatNumber(this.calVo.getC2()));
    // Ax is set as text directly, with no number formatting.
    axText.setText(this.calVo.getAx());
    axNumText.setText(CommonUtil.formatNumber(this.calVo.getV()));

    b7HelpIcon.setOnClickListener(this);
    s9HelpIcon.setOnClickListener(this);
    preStepButton.setOnClickListener(this);
    nextStepButton.setOnClickListener(this);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registration delivers a sticky reply that was posted while this fragment was stopped.
    EventBus.getDefault().register(this);
    if (params != null) {
      if (this.params.getS9() != null) {
        this.s9Input.setText(this.params.getS9().toString());
      }
      if (this.params.getB7() != null) {
        this.b7Input.setText(this.params.getB7().toString());
      }
      // 类型为4时隐藏B7
      if (params.getType() == 4) {
        this.b7Layout.setVisibility(View.GONE);
      } else {
        this.b7Layout.setVisibility(View.VISIBLE);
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
    // The sticky event is removed first so the same reply is not processed twice.
    EventBus.getDefault().removeStickyEvent(response);
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    if (V1MapRequest.matches(response)) {
      if (response.isSuccessful()) {
        JsonData data = response.parseBody();
        if (data.isSuccess()) {
          // Success ends the flow: ResultActivity receives the project, the accumulated params and
          // the final CalVo, and the calculation activity finishes.
          ResultActivity.startResult(calculationActivity, calculationActivity.getProject(), params, (CalVo) data.getData());
          calculationActivity.finish();
        } else {
          // Validation errors show the first tip and controller errors show the server message. An
          // expired login opens LoginActivity and closes the calculation.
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
        // Retry re-executes the request held in the response, and its reply comes back through
        // this method.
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
        // S9 is checked first, and a field that is empty or not a number returns before anything
        // in params changes.
        String s9 = this.s9Input.getText().toString();
        if (!CommonUtil.isNumber(s9)) {
          this.alertDialog.showMessage("请输入铜管管孔面积");
          return;
        }
        // For type 4, B7 is neither read nor validated, and any B7 already in params stays as it
        // was.
        if (this.params.getType() != 4) {
          String b7 = this.b7Input.getText().toString();
          if (!CommonUtil.isNumber(b7)) {
            this.alertDialog.showMessage("请输入B7");
            return;
          }
          // B7 is stored before S9 is parsed; both were checked above.
          this.params.setB7(Double.valueOf(b7));
        }
        // The loading dialog appears only after every check has passed, so an early return leaves
        // no spinner behind.
        progressDialog.show();
        this.params.setS9(Double.valueOf(s9));
        // The argument 6 is the last in the sequence 3, 4, 5, 6 used by these screens; its reply
        // goes to ResultActivity.
        new V1MapRequest(this.params.getType(), 6).fromParam(this.params).execute();
        break;
      case R.id.param_b7_help:
        this.alertDialog.showMessage(getString(R.string.param_b7_help));
        break;
      case R.id.param_s9_help:
        this.alertDialog.showMessage(getString(R.string.param_s9_help));
        break;
    }
  }

}

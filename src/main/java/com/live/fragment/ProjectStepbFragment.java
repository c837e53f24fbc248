/*
 * Shows the step where the user enters a calculation frequency F, next to the earlier inputs and
 * the values computed so far. setParams must run before the fragment starts, because onStart reads
 * calVo without a null check and fills each row from params and calVo. On next step the integer F
 * is written into params and a V1MapRequest with second argument 2 is executed. Its ApiResponse
 * comes back through EventBus to onMessageEvent, which on success opens ProjectStepcFragment with
 * the same params and the CalVo from the reply. Responses are handled only between onStart and
 * onStop, while the fragment is registered.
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
import com.live.material.Material;
import com.live.util.CommonUtil;
import com.live.vo.CalVo;
import com.live.vo.JsonData;
import com.live.vo.V1Param;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 输入计算频率
 */
public class ProjectStepbFragment extends AFragment implements View.OnClickListener {

    /**
     * Shown when the request is sent in onClick, and dismissed when any ApiResponse reaches
     * onMessageEvent.
     */
    private LoadingDialog loadingDialog;
    private MessageDialog messageDialog;
    private CalculationActivity calculationActivity;

    /**
     * The input object shared across the steps; this fragment writes F into it and passes the same
     * reference on to the next step.
     */
    private V1Param params;
    /**
     * Result of the previous calculation; F0, F1, T and L2 are read from it for display.
     */
    private CalVo calVo;

    private Button preStepButton;
    private Button nextStepButton;

    private ImageView fHelpIcon;    // 计算频率帮助图标

    private TextView textT;
    private TextView textN;
    private TextView textG;
    private TextView textT6;
    private TextView textF1;
    private TextView textF0;
    private TextView textMinF0;
    private TextView textMaxF0;

    private EditText editF;             // 计算频率
    private TextView textB2;
    private TextView textA2;
    private TextView textB1;
    private TextView textA1;
    private TextView textL2;
    private TextView textN6;
    private TextView textN1;
    private TextView textD2;
    private TextView textV2;

    // 以下为参数线性布局
    private LinearLayout lineN6;
    private LinearLayout lineN1;
    private LinearLayout lineD2;
    private LinearLayout lineV2;
    private LinearLayout lineN;
    private LinearLayout lineT6;
    private LinearLayout lineB2;
    private LinearLayout lineA2;
    private LinearLayout lineB1;
    private LinearLayout lineA1;
    /**
     * Reference row that onStart shows only for type 3.
     */
    private LinearLayout lineM3fRefer;
    /**
     * Reference row that onStart shows only for type 5.
     */
    private LinearLayout lineM4fRefer;
    private LinearLayout tipMaxMinF;         // 最大/最小频率提示
    /**
     * L2 tip that onStart shows only for type 5, in place of the min/max frequency tip.
     */
    private LinearLayout tipL2;

    /**
     * Must be called before onStart. Both objects are kept as references, so later changes to
     * params are seen by every step that holds it.
     */
    public void setParams(V1Param params, CalVo calVo) {
        this.params = params;
        this.calVo = calVo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stepb, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here so that the host activity is attached before the dialogs are built on it.
        // bindViews needs the layout from onCreateView, which has already been inflated.
        this.calculationActivity = getCalculationActivity();
        this.loadingDialog = new LoadingDialog(this.activity);
        this.messageDialog = new MessageDialog(this.activity);

        this.bindViews();
    }

    private void bindViews() {

        this.preStepButton = (Button) findView(R.id.pre_step);
        this.nextStepButton = (Button) findView(R.id.next_step);

        this.textN6 = (TextView) findView(R.id.param_n6);
        this.textN1 = (TextView) findView(R.id.param_n1);
        this.textD2 = (TextView) findView(R.id.param_d2);
        this.textV2 = (TextView) findView(R.id.param_v2);
        this.textG = (TextView) findView(R.id.param_g);
        this.textN= (TextView) findView(R.id.param_n);
        this.textT= (TextView) findView(R.id.param_t);
        this.textT6 = (TextView) findView(R.id.param_t6);
        this.textF1 = (TextView) findView(R.id.param_f1);
        this.textF0 = (TextView) findView(R.id.param_f0);
        this.textMinF0 = (TextView) findView(R.id.param_minf0);
        this.textMaxF0 = (TextView) findView(R.id.param_maxf0);
        
        this.editF = (EditText) findView(R.id.param_f);
        this.fHelpIcon = (ImageView) findView(R.id.param_f_help);
        
        this.textB2 = (TextView) findView(R.id.param_b2);
        this.textA2 = (TextView) findView(R.id.param_a2);
        this.textB1 = (TextView) findView(R.id.param_b1);
        this.textA1 = (TextView) findView(R.id.param_a1);
        this.textL2 = (TextView) findView(R.id.param_l2);

        this.lineB2 = (LinearLayout) findView(R.id.param_line_b2);
        this.lineA2 = (LinearLayout) findView(R.id.param_line_a2);
        this.lineB1 = (LinearLayout) findView(R.id.param_line_b1);
        this.lineA1 = (LinearLayout) findView(R.id.param_line_a1);
        this.lineN6 = (LinearLayout) findView(R.id.param_line_n6);
        this.lineN1 = (LinearLayout) findView(R.id.param_line_n1);
        this.lineD2 = (LinearLayout) findView(R.id.param_line_d2);
        this.lineV2 = (LinearLayout) findView(R.id.param_line_v2);
        this.lineN = (LinearLayout) findView(R.id.param_line_n);
        this.lineT6 = (LinearLayout) findView(R.id.param_line_t6);
        this.lineM3fRefer = (LinearLayout) findView(R.id.param_line_m3f_refer);
        this.lineM4fRefer = (LinearLayout) findView(R.id.param_line_m4f_refer);
        this.tipMaxMinF = (LinearLayout) findView(R.id.param_tip_max_min_f);
        this.tipL2 = (LinearLayout) findView(R.id.param_tip_l2);

        // The help icon and both buttons share one listener, and onClick tells them apart by view
        // id.
        this.fHelpIcon.setOnClickListener(this);

        this.preStepButton.setOnClickListener(this);
        this.nextStepButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with unregister in onStop. Because the subscriber is sticky, a sticky response
        // posted while the fragment was stopped is delivered as soon as it registers here.
        EventBus.getDefault().register(this);

        // F1 and F0 are filled even when params is null, so calVo must be set in every case.
        this.textF1.setText(String.valueOf(this.calVo.getF1()));
        this.textF0.setText(String.valueOf(this.calVo.getF0()));
        if (this.params != null) {
            if (this.params.getF() != null) {
                // Restores an F entered earlier, for example when the user comes back from a later
                // step.
                this.editF.setText(this.params.getF().toString());
            }
            this.textG.setText(String.valueOf(this.params.getG()));
            this.textT.setText(String.valueOf(this.calVo.getT()));

            // Codes 1 and 2 get fixed labels. Any other non-null code still shows the row but
            // leaves its text unchanged.
            if (this.params.getN6() != null) {
                this.lineN6.setVisibility(View.VISIBLE);
                if (this.params.getN6() == 1) {
                    this.textN6.setText("步进式");
                } else if (this.params.getN6() == 2) {
                    this.textN6.setText("周期式");
                }
            } else {
                this.lineN6.setVisibility(View.GONE);
            }
            // The label set here is replaced below by the material name when the type is 2.
            if (this.params.getN1() != null) {
                this.lineN1.setVisibility(View.VISIBLE);
                if (this.params.getN1() == 1) {
                    this.textN1.setText("0.3/100碳钢");
                } else if (this.params.getN1() == 2) {
                    this.textN1.setText("0.8/100碳钢");
                }
            } else {
                this.lineN1.setVisibility(View.GONE);
            }
            // Each optional value below follows the same rule: the row is visible only when the
            // value is non-null, and it is hidden otherwise.
            if (this.params.getD2() != null) {
                this.lineD2.setVisibility(View.VISIBLE);
                this.textD2.setText(String.valueOf(this.params.getD2()));
            } else {
                this.lineD2.setVisibility(View.GONE);
            }
            if (this.params.getV2() != null) {
                this.lineV2.setVisibility(View.VISIBLE);
                this.textV2.setText(String.valueOf(this.params.getV2()));
            } else {
                this.lineV2.setVisibility(View.GONE);
            }
            if (this.params.getN() != null) {
                this.lineN.setVisibility(View.VISIBLE);
                this.textN.setText(String.valueOf(this.params.getN()));
            } else {
                this.lineN.setVisibility(View.GONE);
            }
            if (this.params.getT6() != null) {
                this.lineT6.setVisibility(View.VISIBLE);
                this.textT6.setText(String.valueOf(this.params.getT6()));
            } else {
                this.lineT6.setVisibility(View.GONE);
            }
            if (this.params.getB02() != null) {
                this.lineB2.setVisibility(View.VISIBLE);
                this.textB2.setText(String.valueOf(this.params.getB02()));
            } else {
                this.lineB2.setVisibility(View.GONE);
            }
            if (this.params.getA02() != null) {
                this.lineA2.setVisibility(View.VISIBLE);
                this.textA2.setText(String.valueOf(this.params.getA02()));
            } else {
                this.lineA2.setVisibility(View.GONE);
            }
            if (this.params.getB01() != null) {
                this.lineB1.setVisibility(View.VISIBLE);
                this.textB1.setText(String.valueOf(this.params.getB01()));
            } else {
                this.lineB1.setVisibility(View.GONE);
            }
            if (this.params.getA01() != null) {
                this.lineA1.setVisibility(View.VISIBLE);
                this.textA1.setText(String.valueOf(this.params.getA01()));
            } else {
                this.lineA1.setVisibility(View.GONE);
            }
            // Default allowed range is roughly two thirds to four thirds of F0, truncated to int.
            // For example, F0 = 300 gives 300 × 0.667 = 200.1 → 200 and 300 × 1.333 = 399.9 → 399.
            this.textMinF0.setText(String.valueOf((int) (this.calVo.getF0() * 0.667)));
            this.textMaxF0.setText(String.valueOf((int) (this.calVo.getF0() * 1.333)));
            // Visibility defaults are reset before the type switch, so each case only changes what
            // differs from them. Types without a case keep these defaults.
            this.tipMaxMinF.setVisibility(View.VISIBLE);
            this.lineM3fRefer.setVisibility(View.GONE);
            this.lineM4fRefer.setVisibility(View.GONE);
            this.tipL2.setVisibility(View.GONE);

            switch (this.params.getType()) {
                case 2:
                    // For type 2, N1 is shown as a material name instead of the fixed labels. The
                    // row's visibility still comes from the null check above.
                    this.textN1.setText(Material.getMaterialName(this.params.getN1()));
                    break;
                case 3:
                    this.lineM3fRefer.setVisibility(View.VISIBLE);
                    // Types 3 and 4 use a range of 2 × F0 to 3.125 × F0. For example, F0 = 300
                    // gives a minimum of 600 and a maximum of 937.5 truncated to 937.
                    this.textMinF0.setText(String.valueOf(this.calVo.getF0() * 2));
                    this.textMaxF0.setText(String.valueOf((int) (this.calVo.getF0() * 3.125)));
                    break;
                case 4:
                    this.textMinF0.setText(String.valueOf(this.calVo.getF0() * 2));
                    this.textMaxF0.setText(String.valueOf((int) (this.calVo.getF0() * 3.125)));
                    break;
                case 5:
                    // Type 5 shows no frequency range; it shows its reference row and the L2 value
                    // from calVo instead.
                    this.lineM4fRefer.setVisibility(View.VISIBLE);
                    this.tipMaxMinF.setVisibility(View.GONE);
                    this.tipL2.setVisibility(View.VISIBLE);
                    this.textL2.setText(String.valueOf(this.calVo.getL2()));
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops delivery of ApiResponse events to this fragment once it is no longer visible.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it touches dialogs and fragments. It is sticky, so it also
     * receives a response that was posted before registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(ApiResponse response) {
        // Removes the event before any checks, so it is not delivered again later, for example to
        // the next step, which subscribes to ApiResponse in the same way. Responses that do not
        // match are removed as well.
        EventBus.getDefault().removeStickyEvent(response);
        // Dismissed for any response, including ones that fail the match check below.
        if (this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        // Only responses to a V1MapRequest are acted on; any other response is ignored after the
        // dialog is closed.
        if (V1MapRequest.matches(response)) {
            if (response.isSuccessful()) {
                JsonData json = response.parseBody();
                // The result branches are checked in order. A body that matches none of them
                // closes the loading dialog and shows nothing.
                if (json.isSuccess()) {
                    ProjectStepcFragment fragment = new ProjectStepcFragment();
                    fragment.setParams(this.params, (CalVo) json.getData());
                    // The next step gets the same params object, so the F set in onClick carries
                    // forward.
                    this.calculationActivity.showFragment(fragment);
                } else if (json.isValidatorError()) {
                    this.messageDialog.showMessage(json.getFirstErrorTip());    // 显示验证错误信息
                } else if (json.isControllerError()) {
                    this.messageDialog.showMessage(json.getMsg());
                } else if (json.needLogin()) {
                    // On session expiry the login screen opens with a timeout message, and the
                    // calculation activity is finished along with all its steps.
                    LoginActivity.startWithMessage(this.activity, "登录超时，请重新登录");
                    this.getCalculationActivity().finish();
                }
            } else {
                // A transport failure offers a retry. The retry executes the same request object
                // again, and its result returns through this handler.
                this.messageDialog.showConfirm("网络异常，请检查网络后重试", "重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        messageDialog.dismiss();
                        response.getRequest().execute();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id among the help icon, the previous-step button and the next-step
        // button.
        switch (view.getId()) {
            case R.id.param_f_help:
                this.messageDialog.showMessage(this.getString(R.string.param_f_help));
                break;
            case R.id.pre_step:
                // Returns to the previous step without changing params.
                this.calculationActivity.goBack();
                break;
            case R.id.next_step:
                String fText = this.editF.getText().toString();
                // Empty text, or text that is not an integer in the int range, is asked for again.
                if (!CommonUtil.isInteger(fText)) {
                    this.messageDialog.showMessage("请输入计算频率");
                    return;
                }
                // Shown before the request is sent, and dismissed in onMessageEvent when the reply
                // arrives.
                this.loadingDialog.show();
                // F is stored before the request is built, because fromParam reads it from params.
                // parseInt cannot fail here, since the text has already passed the isInteger
                // check.
                this.params.setF(Integer.parseInt(fText));
                // Built from the current type and 2. The result arrives asynchronously in
                // onMessageEvent, not as a return value.
                new V1MapRequest(this.params.getType(), 2).fromParam(this.params).execute();
                break;
        }
    }
}

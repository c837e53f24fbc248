/*
 * Shows the copper-tube step: a fixed reference table from B3ExpVo.getDefaultList and inputs for
 * H0 and B3, which onStart restores from params. On next step both values are checked and written
 * into the shared params. For type 4, a V1MapRequest with second argument 3 is executed, and
 * onMessageEvent then opens ProjectStepfFragment with the returned CalVo. Every other type moves
 * straight to ProjectStepeFragment with a null CalVo.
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
import android.widget.ListView;

import com.live.activity.CalculationActivity;
import com.live.activity.LoginActivity;
import com.live.api.request.V1MapRequest;
import com.live.dialog.LoadingDialog;
import com.live.dialog.MessageDialog;
import com.live.event.ApiResponse;
import com.live.flycadclient.R;
import com.live.recycler.BaseListAdapter;
import com.live.recycler.ItemHolder;
import com.live.util.CommonUtil;
import com.live.vo.B3ExpVo;
import com.live.vo.CalVo;
import com.live.vo.JsonData;
import com.live.vo.V1Param;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 输入铜管参数
 */
public class ProjectStepdFragment extends AFragment implements View.OnClickListener {

    private Button preStepButton;
    private Button nextStepButton;

    private LoadingDialog loadingDialog;
    private MessageDialog messageDialog;
    private CalculationActivity calculationActivity;

    private V1Param params;         // 用户输入的参数
    private CalVo calVo;            // 上一步计算的结果

    /**
     * Shows the fixed B3 reference list; it does not depend on params or calVo.
     */
    private ListView listB3;
    private EditText editH0;
    private EditText editB3;
    private ImageView iconB3Help;

    /**
     * Stores both references for later use; call it before the fragment starts.
     */
    public void setParams(V1Param params, CalVo calVo) {
        this.params = params;
        this.calVo = calVo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stepd, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.calculationActivity = this.getCalculationActivity();
        // Built once the host activity is attached. Button clicks show these dialogs, and
        // ApiResponse events dismiss the loading dialog.
        this.loadingDialog = new LoadingDialog(this.calculationActivity);
        this.messageDialog = new MessageDialog(this.activity);

        this.bindViews();
    }

    private void bindViews() {
        this.preStepButton = (Button) findView(R.id.pre_step);
        this.nextStepButton = (Button) findView(R.id.next_step);
        this.listB3 = (ListView) findView(R.id.param_list_b3);
        this.editH0 = (EditText) findView(R.id.param_h0);
        this.editB3 = (EditText) findView(R.id.param_b3);
        this.iconB3Help = (ImageView) findView(R.id.param_b3_help);

        // Reuses the item_t6l2 row layout: kgb goes in the t6 column and b3 in the l2 column.
        this.listB3.setAdapter(new BaseListAdapter<B3ExpVo>(this.calculationActivity, R.layout.item_t6l2, B3ExpVo.getDefaultList()) {
            @Override
            public void convert(ItemHolder helper, B3ExpVo item) {
                helper.setText(R.id.param_t6, item.getKgb());
                helper.setText(R.id.param_l2, item.getB3());
            }
        });

        this.iconB3Help.setOnClickListener(this);
        this.preStepButton.setOnClickListener(this);
        this.nextStepButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop. The sticky subscription also delivers a response that
        // arrived before registration.
        EventBus.getDefault().register(this);

        // Restores H0 and B3 entered earlier when the user returns to this step.
        if (this.params != null) {
            if (this.params.getH0() != null) {
                this.editH0.setText(this.params.getH0().toString());
            }
            if (this.params.getB3() != null) {
                this.editB3.setText(this.params.getB3().toString());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends delivery of ApiResponse events once the fragment is stopped.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives replies to the type 4 request sent from onClick, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(ApiResponse response) {
        // Removes the event before any checks, so it is not delivered again to a later subscriber.
        // Responses that do not match are removed too.
        EventBus.getDefault().removeStickyEvent(response);
        if (this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        if (V1MapRequest.matches(response)) {
            if (response.isSuccessful()) {
                JsonData json = response.parseBody();
                if (json.isSuccess()) {
                    ProjectStepfFragment fragment = new ProjectStepfFragment();
                    // Step F is filled through setData, with the same params object and the CalVo
                    // from the reply.
                    fragment.setData(this.params, (CalVo) json.getData());
                    this.calculationActivity.showFragment(fragment);
                } else if (json.isValidatorError()) {
                    this.messageDialog.showMessage(json.getFirstErrorTip());
                } else if (json.isControllerError()) {
                    this.messageDialog.showMessage(json.getMsg());
                } else if (json.needLogin()) {
                    // On session expiry the login screen opens and the calculation activity is
                    // finished.
                    LoginActivity.startWithMessage(this.activity, "登录超时，请重新登录");
                    this.getCalculationActivity().finish();
                }
            } else {
                // A transport failure offers a retry, which executes the same request again; its
                // reply returns through this handler.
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
        switch (view.getId()) {
            case R.id.param_b3_help:
                this.messageDialog.showMessage(this.getString(R.string.param_b3_help));
                break;
            case R.id.next_step:
                // Fields are checked in order, and only the first one that is empty or not a number
                // is reported.
                String h0 = this.editH0.getText().toString();
                // An empty or non-numeric H0 stops here, before B3 is checked.
                if (!CommonUtil.isNumber(h0)) {
                    this.messageDialog.showMessage("请输入铜管高度");
                    return;
                }
                String b3 = this.editB3.getText().toString();
                if (!CommonUtil.isNumber(b3)) {
                    this.messageDialog.showMessage("请输入铜管等效厚度");
                    return;
                }

                // Parsing cannot fail here, since both strings have passed isNumber.
                this.params.setH0(Double.parseDouble(h0));
                this.params.setB3(Double.parseDouble(b3));

                // For type 4 the values go to the server, and the next screen opens from
                // onMessageEvent. Other types move on at once without a request.
                if (this.params.getType() == 4) {
                    new V1MapRequest(this.params.getType(), 3).fromParam(this.params).execute();
                } else {
                    ProjectStepeFragment fragment = new ProjectStepeFragment();
                    // No server result exists on this path, so ProjectStepeFragment gets a null
                    // CalVo.
                    fragment.setData(this.params, null);
                    this.calculationActivity.showFragment(fragment);
                }
                break;
            case R.id.pre_step:
                // Returns to the previous step. Edits that were not submitted are not saved to
                // params.
                this.calculationActivity.goBack();
                break;
        }
    }
}

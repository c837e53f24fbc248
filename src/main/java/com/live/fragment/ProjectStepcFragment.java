/*
 * Shows the workpiece step: a T6/L2 table with G0 and M1 from the previous result, inputs for L2
 * and B2, and a slider for A0 from 0.85 in steps of 0.01. bindViews builds the table from calVo,
 * so setParams must be called before onActivityCreated. On next step the inputs are checked,
 * written into the shared params, and ProjectStepdFragment is shown directly with a null CalVo.
 * onMessageEvent also handles V1MapRequest responses, opening ProjectStepdFragment with the CalVo
 * they return. Events are received only between onStart and onStop.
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
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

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
import com.live.vo.CalVo;
import com.live.vo.JsonData;
import com.live.vo.T6L2Vo;
import com.live.vo.V1Param;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 * 计算工件参数
 */
public class ProjectStepcFragment extends AFragment implements View.OnClickListener {

    private Button preStepButton;
    private Button nextStepButton;

    private LoadingDialog loadingDialog;
    private MessageDialog messageDialog;
    private CalculationActivity calculationActivity;

    private V1Param params;         // 用户输入的参数
    private CalVo calVo;            // 上一步计算的结果

    /**
     * Lists the T6/L2 pairs taken from calVo.
     */
    private ListView listT6L2;
    
    private TextView textG0;
    private TextView textM1;
    private EditText editL2;
    private EditText editB2;
    
    /**
     * A progress value p stands for A0 = 0.85 + 0.01 × p. onProgressChanged, onStart and onClick
     * all use this same mapping.
     */
    private SeekBar seekA0;
    private TextView textA0Show;

    private TextView textT1;
    private TextView textL2Refer;
    
    private ImageView iconT6Help;
    private ImageView iconL2Help;
    private ImageView iconB2Help;
    private ImageView iconA0Help;


    /**
     * Its final visibility is set by the TT6 null check at the end of onStart.
     */
    private LinearLayout lineT6L2Refer;
    /**
     * Visible only for type 4, where it shows TT1 and L2 from calVo.
     */
    private LinearLayout lineM4T1L2;

    /**
     * Must be called before onActivityCreated, because bindViews reads calVo to build the table.
     */
    public void setParams(V1Param params, CalVo calVo) {
        this.params = params;
        this.calVo = calVo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stepc, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.calculationActivity = this.getCalculationActivity();
        this.loadingDialog = new LoadingDialog(this.calculationActivity);
        this.messageDialog = new MessageDialog(this.activity);

        this.bindViews();
    }

    private void bindViews() {
        this.preStepButton = (Button) findView(R.id.pre_step);
        this.nextStepButton = (Button) findView(R.id.next_step);
        this.listT6L2 = (ListView) findView(R.id.param_list_t6l2);
        this.textG0 = (TextView) findView(R.id.param_g0);
        this.textM1 = (TextView) findView(R.id.param_m1);
        this.editL2 = (EditText) findView(R.id.param_l2);
        this.editB2 = (EditText) findView(R.id.param_b2);
        this.seekA0 = (SeekBar) findView(R.id.param_a0);
        this.textA0Show = (TextView) findView(R.id.param_a0_show);
        this.iconT6Help = (ImageView) findView(R.id.param_t6_help);
        this.iconL2Help = (ImageView) findView(R.id.param_l2_help);
        this.iconB2Help = (ImageView) findView(R.id.param_b2_help);
        this.iconA0Help = (ImageView) findView(R.id.param_a0_help);

        this.textT1 = (TextView) findView(R.id.param_t1);
        this.textL2Refer = (TextView) findView(R.id.param_l2_refer);
        this.lineT6L2Refer = (LinearLayout) findView(R.id.param_line_t6l2_refer);
        this.lineM4T1L2 = (LinearLayout) findView(R.id.param_line_m4t1l2);

        // Pairs TT6 and LL2 by index, so LL2 needs at least as many entries as TT6. For example,
        // TT6 [1.0, 2.0] and LL2 [10.0, 20.0] give the rows (1.0, 10.0) and (2.0, 20.0). A null
        // TT6 leaves the table empty.
        List<T6L2Vo> listT6L2Vo = new ArrayList<>();
        if (this.calVo.getTT6() != null) {
            int tableSize = this.calVo.getTT6().size();
            for (int i = 0; i < tableSize; i++) {
                double tt6 = this.calVo.getTT6().get(i);
                double ll2 = this.calVo.getLL2().get(i);
                listT6L2Vo.add(new T6L2Vo(tt6, ll2));
            }
        }
        // Each row writes t6 and l2 into the two text views of item_t6l2.
        this.listT6L2.setAdapter(new BaseListAdapter<T6L2Vo>(this.calculationActivity, R.layout.item_t6l2, listT6L2Vo) {
            @Override
            public void convert(ItemHolder helper, T6L2Vo item) {
                helper.setText(R.id.param_t6, String.valueOf(item.getT6()));
                helper.setText(R.id.param_l2, String.valueOf(item.getL2()));
            }
        });
        this.textG0.setText(String.valueOf(this.calVo.getG0()));
        this.textM1.setText(String.valueOf(this.calVo.getM1()));
        this.seekA0.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 10 gives 0.95, shown as "0.95". This display uses the
                // default locale, unlike the value stored in onClick.
                textA0Show.setText(String.format("%.2f", 0.85 + 0.01 * progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        this.iconT6Help.setOnClickListener(this);
        this.iconL2Help.setOnClickListener(this);
        this.iconB2Help.setOnClickListener(this);
        this.iconA0Help.setOnClickListener(this);

        this.preStepButton.setOnClickListener(this);
        this.nextStepButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with unregister in onStop. The sticky subscription also delivers a response that
        // was posted before registration.
        EventBus.getDefault().register(this);

        // Restores values entered earlier when the user comes back to this step.
        if (this.params != null) {
            if (this.params.getL2() != null) {
                this.editL2.setText(this.params.getL2().toString());
            }
            if (this.params.getB2() != null) {
                this.editB2.setText(this.params.getB2().toString());
            }
            if (this.params.getA0() != null) {
                // Converts a stored A0 back to the nearest seek position using the same 0.85 base
                // and 0.01 step, restoring the slider on return to this step.
                int seekValue = (int) Math.round((this.params.getA0() - 0.85) * 100);
                // For example, a stored A0 of 0.95 gives (0.95 − 0.85) × 100 ≈ 9.999999999999998
                // in double arithmetic. Rounding gives 10, where a plain cast would give 9.
                this.seekA0.setProgress(seekValue);
            }
            // Type 3 hides the T6/L2 table, but the TT6 check below runs afterwards and can
            // override this.
            if (this.params.getType() == 3) {
                this.lineT6L2Refer.setVisibility(View.GONE);
            } else {
                this.lineT6L2Refer.setVisibility(View.VISIBLE);
            }
            if (this.params.getType() == 4) {
                // Only type 4 shows the extra T1 and L2 reference values from calVo.
                this.lineM4T1L2.setVisibility(View.VISIBLE);
                this.textT1.setText(String.valueOf(this.calVo.getTT1()));
                this.textL2Refer.setText(String.valueOf(this.calVo.getL2()));
            } else {
                this.lineM4T1L2.setVisibility(View.GONE);
            }
        }
        // This check runs last and for every type, so whether TT6 is null decides the table row's
        // final visibility.
        if (this.calVo.getTT6() == null) {
            this.lineT6L2Refer.setVisibility(View.GONE);
        } else {
            this.lineT6L2Refer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends delivery of ApiResponse events once the fragment is stopped.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it updates dialogs and fragments. It also receives a sticky
     * response posted before registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(ApiResponse response) {
        // Removes the event before any checks, so it is not delivered again to the next step's
        // subscriber. Responses that do not match are removed as well.
        EventBus.getDefault().removeStickyEvent(response);
        if (this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        if (V1MapRequest.matches(response)) {
            if (response.isSuccessful()) {
                JsonData json = response.parseBody();
                if (json.isSuccess()) {
                    ProjectStepdFragment fragment = new ProjectStepdFragment();
                    // The next step receives the same params object together with the CalVo from
                    // the reply.
                    fragment.setParams(this.params, (CalVo) json.getData());
                    this.calculationActivity.showFragment(fragment);
                } else if (json.isValidatorError()) {
                    this.messageDialog.showMessage(json.getFirstErrorTip());    // 显示验证错误信息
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
        // Dispatches by view id among the four help icons and the two step buttons.
        switch (view.getId()) {
            case R.id.param_t6_help:
                this.messageDialog.showMessage(this.getString(R.string.param_t6_help));
                break;
            case R.id.param_l2_help:
                this.messageDialog.showMessage(this.getString(R.string.param_l2_help));
                break;
            case R.id.param_a0_help:
                this.messageDialog.showMessage(this.getString(R.string.param_a0_help));
                break;
            case R.id.param_b2_help:
                this.messageDialog.showMessage(this.getString(R.string.param_b2_help));
                break;
            case R.id.next_step:
                // Fields are checked in order, and only the first one that is empty or not a number
                // is reported.
                String l2Value = this.editL2.getText().toString();
                // An empty value or one that is not a number stops here, with a message naming the
                // missing field.
                if (!CommonUtil.isNumber(l2Value)) {
                    this.messageDialog.showMessage("请输入工件总长度");
                    return;
                }
                String b2Value = this.editB2.getText().toString();
                if (!CommonUtil.isNumber(b2Value)) {
                    this.messageDialog.showMessage("请输入管壁厚度");
                    return;
                }

                // Parsing cannot fail here, since both strings have passed isNumber.
                this.params.setL2(Double.parseDouble(l2Value));
                this.params.setB2(Double.parseDouble(b2Value));
                // Locale.US makes the decimal separator '.', so Double.parseDouble accepts the
                // text. The format also rounds to two decimals: progress 7 gives 0.85 + 0.07,
                // which is stored as 0.92.
                this.params.setA0(Double.parseDouble(String.format(Locale.US, "%.2f", 0.85 + 0.01 * seekA0.getProgress())));

                ProjectStepdFragment fragment = new ProjectStepdFragment();
                // No request is sent on this path. The next step gets a null CalVo, and its
                // onStart and bindViews do not read it.
                fragment.setParams(this.params, null);
                this.calculationActivity.showFragment(fragment);
                break;
            case R.id.pre_step:
                // Returns to the previous step. Any edits that were not submitted are not saved to
                // params.
                this.calculationActivity.goBack();
                break;
        }
    }
}

/*
 * Collects the inputs for the first step of a calculation, checks them, and sends them to the
 * server, then opens the next step with the reply. The caller hands over a V1Param through
 * setParam. onStart fills the edit fields from it and shows or hides input rows by the param's
 * type. onClick reads the fields back, checks each one, writes the values into the same param
 * object and fires a V1MapRequest. The reply comes back through EventBus as a sticky ApiResponse.
 * onMessageEvent then either passes the param and its CalVo result to ProjectStepbFragment or
 * shows an error message.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.live.activity.CalculationActivity;
import com.live.activity.LoginActivity;
import com.live.api.request.V1MapRequest;
import com.live.dialog.LoadingDialog;
import com.live.dialog.MaterialDialog;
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
 * A single onClick serves the five help icons, the material row and the next-step button, telling
 * them apart by view id.
 */
public class ProjectStepaFragment extends AFragment implements View.OnClickListener{

    /**
     * The host activity, used to swap in the next fragment or to finish when a new login is
     * needed.
     */
    private CalculationActivity calculationActivity;
    /**
     * Shared with the caller and with the next fragment. onStart reads it, and onClick writes the
     * user's input back into this same object. onClick uses it without a null check, so it must be
     * set before the next-step button is pressed.
     */
    private V1Param param;
    /**
     * Input rows that onStart shows or hides by calculation type. The material picker also toggles
     * lineM2n1_1Layout, the six material-property rows.
     */
    private LinearLayout lineN1Layout, lineM1n1Layout, lineM2n1Layout, lineM2n1_1Layout, lineM4abLayout, lineT6Layout;
    private LinearLayout lineN6Layout, lineV2Layout, lineD2Layout, lineNLayout;
    private TextView d2TipView;
    private LinearLayout tipMaterialTypeLayout;
    private MessageDialog tipDialog;
    private MaterialDialog materialSelectDialog;
    private LinearLayout selectMaterialLine;
    private LoadingDialog loadingDialog;
    /**
     * The preset material chosen for type 2. Null means the user enters the six properties by
     * hand. It starts as pure copper, so a first visit needs no choice.
     */
    private Material material = Material.pureCopper();
    private RadioGroup n6Group, n1Group;
    private EditText d2Edit, nEdit, tEdit, gEdit;
    private EditText t6Edit, ee0Edit, ee1Edit, cc0Edit;
    private EditText cc1Edit, vvEdit, jjEdit, v2Edit;
    private EditText a1Edit, a2Edit, b1Edit, b2Edit;
    private Button nextStepButton;
    private ImageView n6HelpView, tHelpView, t6HelpView, nHelpView;
    private ImageView gHelpView;
    private TextView materialNameView;

    /**
     * onStart reads the param and onClick overwrites its fields, so the caller must set it before
     * the fragment starts.
     */
    public void setParam(V1Param param) {
        this.param = param;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_stepa, viewGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Kept for showFragment and finish in onMessageEvent.
        calculationActivity = getCalculationActivity();
        // findView needs the inflated view, which already exists by the time onActivityCreated
        // runs.
        initViews();
        // The dialogs are built once here and reused for every message, retry prompt and material
        // choice.
        loadingDialog = new LoadingDialog(activity);
        tipDialog = new MessageDialog(activity);
        materialSelectDialog = new MaterialDialog(activity);
    }

    /**
     * Binds every widget used by onStart and onClick. The listeners set at the end all route to
     * this fragment's onClick.
     */
    private void initViews() {
        n6Group = findView(R.id.param_n6);
        n1Group = findView(R.id.param_n1);
        d2Edit = findView(R.id.param_d2);
        gEdit = findView(R.id.param_g);
        nEdit = findView(R.id.param_n);
        tEdit = findView(R.id.param_t);

        ee0Edit = findView(R.id.param_ee0);
        ee1Edit = findView(R.id.param_ee1);
        cc0Edit = findView(R.id.param_cc0);
        cc1Edit = findView(R.id.param_cc1);
        vvEdit = findView(R.id.param_vv);
        jjEdit = findView(R.id.param_jj);
        t6Edit = findView(R.id.param_t6);
        v2Edit = findView(R.id.param_v2);

        a1Edit = findView(R.id.param_a1);
        a2Edit = findView(R.id.param_a2);
        b1Edit = findView(R.id.param_b1);
        b2Edit = findView(R.id.param_b2);

        n6HelpView = findView(R.id.param_n6_help);
        tHelpView = findView(R.id.param_t_help);
        t6HelpView = findView(R.id.param_t6_help);
        nHelpView = findView(R.id.param_n_help);
        gHelpView = findView(R.id.param_g_help);
        tipMaterialTypeLayout = findView(R.id.param_tip_material_type);
        lineN1Layout = findView(R.id.param_line_n1);
        lineM1n1Layout = findView(R.id.param_line_m1n1);
        lineM2n1Layout = findView(R.id.param_line_m2n1);
        lineM2n1_1Layout = findView(R.id.param_line_m2n1_1);
        lineM4abLayout = findView(R.id.param_line_m4ab);
        lineT6Layout = findView(R.id.param_line_t6);
        lineN6Layout = findView(R.id.param_line_n6);
        lineV2Layout = findView(R.id.param_line_v2);
        lineD2Layout = findView(R.id.param_line_d2);
        lineNLayout = findView(R.id.param_line_n);
        d2TipView = findView(R.id.param_d2_tip);
        materialNameView = findView(R.id.material_name);

        selectMaterialLine = findView(R.id.select_material_line);
        nextStepButton = findView(R.id.next_step);
        nextStepButton.setOnClickListener(this);
        n6HelpView.setOnClickListener(this);
        tHelpView.setOnClickListener(this);
        t6HelpView.setOnClickListener(this);
        nHelpView.setOnClickListener(this);
        gHelpView.setOnClickListener(this);
        selectMaterialLine.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers any sticky ApiResponse posted while the fragment was stopped,
        // so a reply that arrives in the background is still handled on return.
        EventBus.getDefault().register(this);

        // With no param, the rows stay as the layout inflates them and no field is filled.
        if (param != null) {
            // Each field is filled only when the param holds a value, so unset values leave their
            // edit boxes empty.
            if (param.getD2() != null) {
                d2Edit.setText(param.getD2().toString());
            }
            if (param.getG() != null) {
                gEdit.setText(param.getG().toString());
            }
            if (param.getT() != null) {
                tEdit.setText(param.getT().toString());
            }
            if (param.getN() != null) {
                nEdit.setText(param.getN().toString());
            }
            // The label and row visibility are reset to a default set first, so each case below
            // changes only what differs. Type 1, and any type the switch does not list, keeps this
            // default: the N6, N1, first material, D2 and N rows.
            d2TipView.setText("工件直径（D2）");
            lineN6Layout.setVisibility(View.VISIBLE);
            lineN1Layout.setVisibility(View.VISIBLE);
            lineM1n1Layout.setVisibility(View.VISIBLE);
            lineD2Layout.setVisibility(View.VISIBLE);
            lineNLayout.setVisibility(View.VISIBLE);
            lineM2n1Layout.setVisibility(View.GONE);
            lineM2n1_1Layout.setVisibility(View.GONE);
            lineT6Layout.setVisibility(View.GONE);
            lineM4abLayout.setVisibility(View.GONE);
            lineV2Layout.setVisibility(View.GONE);

            // For example, with type 4 the N1, D2 and N rows are hidden, and the T6 row and the
            // A/B size rows are shown and refilled.
            switch (param.getType()) {
                case 2:
                    lineM1n1Layout.setVisibility(View.GONE);
                    // N1 of 9 marks a user-defined material, which is the value onClick stores
                    // when no preset material is chosen. Only then are the six property rows shown
                    // and refilled, and no preset is kept.
                    if (param.getN1() == null) {
                        // No N1 stored yet means a first visit, so the default preset is used and
                        // the property rows stay hidden.
                        lineM2n1_1Layout.setVisibility(View.GONE);
                        material = Material.pureCopper();
                    } else if (param.getN1() == 9) {
                        material = null;
                        lineM2n1_1Layout.setVisibility(View.VISIBLE);
                        if (param.getEe0() != null) {
                            ee0Edit.setText(param.getEe0().toString());
                        }
                        if (param.getEe1() != null) {
                            ee1Edit.setText(param.getEe1().toString());
                        }
                        if (param.getCc0() != null) {
                            cc0Edit.setText(param.getCc0().toString());
                        }
                        if (param.getCc1() != null) {
                            cc1Edit.setText(param.getCc1().toString());
                        }
                        if (param.getVv() != null) {
                            vvEdit.setText(param.getVv().toString());
                        }
                        if (param.getJj() != null) {
                            jjEdit.setText(param.getJj().toString());
                        }

                    } else {
                        lineM2n1_1Layout.setVisibility(View.GONE);
                        // A preset material: its index and the properties stored with it.
                        material = new Material(param.getN1(), String.valueOf(param.getEe0()), String.valueOf(param.getEe1()),
                                String.valueOf(param.getCc0()), String.valueOf(param.getCc1()),
                                String.valueOf(param.getVv()), String.valueOf(param.getJj()));
                    }
                    // The material name row and the T6 row are shown for type 2 whichever N1
                    // branch ran.
                    lineM2n1Layout.setVisibility(View.VISIBLE);
                    lineT6Layout.setVisibility(View.VISIBLE);
                    if (param.getT6() != null) {
                        t6Edit.setText(param.getT6().toString());
                    }
                    if (param.getN1() != null) {
                        // Restores the label for the stored index, including 9 for a user-defined
                        // material, so the text matches the restored material state.
                        materialNameView.setText(Material.getMaterialName(param.getN1()));
                    }
                    break;
                case 3:
                    lineM1n1Layout.setVisibility(View.GONE);
                    // Type 3 relabels the D2 field as the outer diameter of a steel tube. It adds
                    // the V2 row, which the prompt in onClick names as the tube thickness.
                    d2TipView.setText("钢管外径（D2）");
                    lineV2Layout.setVisibility(View.VISIBLE);
                    // The material type tip is hidden for this type only.
                    tipMaterialTypeLayout.setVisibility(View.GONE);
                    if (param.getV2() != null) {
                        v2Edit.setText(param.getV2().toString());
                    }
                    break;
                case 4:
                    lineN1Layout.setVisibility(View.GONE);
                    lineD2Layout.setVisibility(View.GONE);
                    lineNLayout.setVisibility(View.GONE);
                    lineT6Layout.setVisibility(View.VISIBLE);
                    lineM4abLayout.setVisibility(View.VISIBLE);

                    // The four size values are turned into text with String.valueOf before they
                    // are put in the boxes.
                    if (param.getA01() != null) {
                        a1Edit.setText(String.valueOf(param.getA01()));
                    }
                    if (param.getA02() != null) {
                        a2Edit.setText(String.valueOf(param.getA02()));
                    }
                    if (param.getB01() != null) {
                        b1Edit.setText(String.valueOf(param.getB01()));
                    }
                    if (param.getB02() != null) {
                        b2Edit.setText(String.valueOf(param.getB02()));
                    }
                    if (param.getT6() != null) {
                        t6Edit.setText(param.getT6().toString());
                    }
                    break;
                case 5:
                    // Type 5 hides the N6 choice. onClick sets N6 to 1 for this type whatever the
                    // radio group holds.
                    lineN6Layout.setVisibility(View.GONE);
                    lineT6Layout.setVisibility(View.VISIBLE);
                    if (param.getT6() != null) {
                        t6Edit.setText(param.getT6().toString());
                    }
                    break;

            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register call in onStart. EventBus throws if an object is registered
        // twice, so skipping this would fail on the next onStart.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so it can touch dialogs and fragments. Because it is sticky, a
     * response posted before registration is delivered as soon as onStart registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(final ApiResponse response) {

        // The response is sticky, so it is removed once it is being handled
        EventBus.getDefault().removeStickyEvent(response);

        // The loading dialog is dismissed for every ApiResponse that reaches this method, before
        // the check for which request it belongs to.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Only replies to V1MapRequest are handled. Other responses end here after the loading
        // dialog closes.
        if (V1MapRequest.matches(response)) {
            if (response.isSuccessful()) {
                // The body's outcomes are tested in this order: success, validation error,
                // controller error, login needed. A body that matches none of them shows nothing.
                JsonData rsp = response.parseBody();
                if (rsp.isSuccess()) {
                    ProjectStepbFragment projectStepbFragment = new ProjectStepbFragment();
                    // The same param object that onClick filled is handed on, together with the
                    // server's CalVo result cast from the body data.
                    projectStepbFragment.setParams(param, (CalVo)rsp.getData());
                    calculationActivity.showFragment(projectStepbFragment);

                } else if (rsp.isValidatorError()) {
                    tipDialog.showMessage(rsp.getFirstErrorTip());

                } else if (rsp.isControllerError()) {
                    tipDialog.showMessage(rsp.getMsg());

                } else if (rsp.needLogin()) {
                    // When the session needs a new login, the login screen opens with a timeout
                    // message and the host activity is finished, which also closes this fragment.
                    LoginActivity.startWithMessage(activity, "登录超时，请重新登录");
                    getCalculationActivity().finish();
                }

            } else {
                // A failed transport gets a confirm dialog with a retry button. Retry re-executes
                // the request object carried by the response, so the same parameters are sent
                // again.
                tipDialog.showConfirm("网络异常，请检查网络后重试", "重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tipDialog.dismiss();
                        response.getRequest().execute();
                    }
                });
            }
        }
    }

    /**
     * Help icons and the material row only open dialogs. Only next_step validates the input and
     * sends a request.
     */
    @Override
    public void onClick(View v) {

        Integer n1;
        String d2Text, nText, tText, gText;
        switch (v.getId()) {
            case R.id.param_n6_help:
                // Each help icon shows its own string resource in the shared message dialog.
                tipDialog.showMessage(getString(R.string.param_n6_help));
                break;
            case R.id.param_t_help:
                tipDialog.showMessage(getString(R.string.param_t_help));
                break;
            case R.id.param_t6_help:
                tipDialog.showMessage(getString(R.string.param_t6_help));
                break;
            case R.id.param_n_help:
                tipDialog.showMessage(getString(R.string.param_n_help));
                break;
            case R.id.param_g_help:
                tipDialog.showMessage(getString(R.string.param_g_help));
                break;
            case R.id.select_material_line:
                // The picker's listener receives a null material when the user chooses to enter
                // properties by hand. That choice shows the six property rows, and a preset hides
                // them.
                materialSelectDialog.showWithListener(new MaterialDialog.OnMaterialSelectListener() {
                    @Override
                    public void onMaterialSelected(String name, Material material) {
                        // The parameter shadows the field, so the outer instance is named to store
                        // the choice that onClick reads for type 2.
                        ProjectStepaFragment.this.material = material;
                        materialNameView.setText(name);
                        if (material == null) {
                            lineM2n1_1Layout.setVisibility(View.VISIBLE);
                        } else {
                            lineM2n1_1Layout.setVisibility(View.GONE);
                        }

                        materialSelectDialog.dismiss();
                    }
                });
                break;
            case R.id.next_step:

                // N6 comes from the radio group as 1 or 2, and stays 0 when neither button is
                // checked.
                int n6 = 0;
                switch (n6Group.getCheckedRadioButtonId()){
                    case R.id.param_n6_1:
                        n6 = 1;
                        break;
                    case R.id.param_n6_2:
                        n6 = 2;
                        break;
                }

                // All texts are read up front. Each type case below uses only the ones it needs.
                d2Text = d2Edit.getText().toString();
                nText = nEdit.getText().toString();
                String t6Text = t6Edit.getText().toString();
                gText = gEdit.getText().toString();
                // G and T are checked first but parsed and stored only at the end, after the
                // type-specific checks pass.
                if (!CommonUtil.isNumber(gText)) {
                    tipDialog.showMessage("请输入生产率");
                    return;
                }

                tText = tEdit.getText().toString();
                if (!CommonUtil.isInteger(tText)) {
                    tipDialog.showMessage("请输入工件表面终温");
                    return;
                }

                // Each failed check shows a prompt and returns before any request is sent. Setters
                // that already ran keep their values on param. For example, with type 2, a valid
                // D2 and an empty N, D2 is stored but N is not, and nothing is sent.
                switch (param.getType()) {
                    case 1:
                        // Like N6, N1 is 1 or 2 from the radio group, and 0 when nothing is
                        // checked.
                        int n11 = 0;
                        switch (n1Group.getCheckedRadioButtonId()) {
                            case R.id.param_n1_1:
                                n11 = 1;
                                break;
                            case R.id.param_n1_2:
                                n11 = 2;
                                break;
                        }

                        // N1 is stored before the D2 check, so it is written even when D2 then
                        // fails.
                        param.setN1(n11);

                        if (!CommonUtil.isNumber(d2Text)) {
                            tipDialog.showMessage("请输入工件直径");
                            return;
                        }
                        param.setD2(Double.parseDouble(d2Text));

                        if (!CommonUtil.isInteger(nText)) {
                            tipDialog.showMessage("请输入线圈层数");
                            return;
                        }
                        param.setN(Integer.parseInt(nText));

                        break;
                    case 2:
                        String ee0Text, ee1Text;
                        String cc0Text, cc1Text;
                        String vvText, jjText;
                        // With no preset material, all six properties must be typed as numbers,
                        // and N1 is set to 9 so that onStart can restore the hand-entered mode.
                        if (material == null) {
                            ee0Text = ee0Edit.getText().toString();
                            if (!CommonUtil.isNumber(ee0Text)) {
                                tipDialog.showMessage("请输入零度时金属电阻率");
                                return;
                            }

                            ee1Text = ee1Edit.getText().toString();
                            if (!CommonUtil.isNumber(ee1Text)) {
                                tipDialog.showMessage("请输入平均电阻温度系数");
                                return;
                            }

                            cc0Text = cc0Edit.getText().toString();
                            if (!CommonUtil.isNumber(cc0Text)) {
                                tipDialog.showMessage("请输入材料零度时比热");
                                return;
                            }

                            cc1Text = cc1Edit.getText().toString();
                            if (!CommonUtil.isNumber(cc1Text)) {
                                tipDialog.showMessage("请输入比热平均温度系数");
                                return;
                            }

                            vvText = vvEdit.getText().toString();
                            if (!CommonUtil.isNumber(vvText)) {
                                tipDialog.showMessage("请输入平均导热系数");
                                return;
                            }

                            jjText = jjEdit.getText().toString();
                            if (!CommonUtil.isNumber(jjText)) {
                                tipDialog.showMessage("请输入比重");
                                return;
                            }

                            n1 = 9;
                        } else {
                            // A preset supplies its properties as strings. They skip the isNumber
                            // checks and go straight into parseDouble below, which throws on
                            // non-numeric text.
                            ee0Text = material.getResistivity();
                            ee1Text = material.getResistivityTempCoefficient();
                            cc0Text = material.getSpecificHeat();
                            cc1Text = material.getSpecificHeatTempCoefficient();
                            vvText = material.getThermalConductivity();
                            jjText = material.getDensity();
                            n1 = material.getIndex();
                        }
                        // The shared D2, N and T6 checks come after the material properties are
                        // gathered, so the material prompts show first.
                        if (!CommonUtil.isNumber(d2Text)) {
                            tipDialog.showMessage("请输入工件直径");
                            return;
                        }
                        param.setD2(Double.parseDouble(d2Text));

                        if (!CommonUtil.isInteger(nText)) {
                            tipDialog.showMessage("请输入线圈层数");
                            return;
                        }
                        param.setN(Integer.parseInt(nText));

                        if (!CommonUtil.isNumber(t6Text)) {
                            tipDialog.showMessage("请输入最大径向温差");
                            return;
                        }
                        param.setT6(Double.parseDouble(t6Text));

                        // The six properties are parsed and stored only after every type 2 check
                        // has passed.
                        param.setEe0(Double.parseDouble(ee0Text));

                        param.setEe1(Double.parseDouble(ee1Text));

                        param.setCc0(Double.parseDouble(cc0Text));

                        param.setCc1(Double.parseDouble(cc1Text));

                        param.setVv(Double.parseDouble(vvText));

                        param.setJj(Double.parseDouble(jjText));

                        // N1 is either 9 or the preset's index. onStart uses it to choose between
                        // the hand-entered rows and a rebuilt Material.
                        param.setN1(n1);
                        break;
                    case 3:
                        if (!CommonUtil.isNumber(d2Text)) {
                            tipDialog.showMessage("请输入工件直径");
                            return;
                        }
                        param.setD2(Double.parseDouble(d2Text));
                        if (!CommonUtil.isInteger(nText)) {
                            tipDialog.showMessage("请输入线圈层数");
                            return;
                        }
                        param.setN(Integer.parseInt(nText));

                        // V2 is read only for type 3, and is checked after D2 and N.
                        String v2Text = v2Edit.getText().toString();
                        if (!CommonUtil.isNumber(v2Text)) {
                            tipDialog.showMessage("请输入管材厚度");
                            return;
                        }
                        param.setV2(Double.parseDouble(v2Text));
                        break;
                    case 4:

                        // For type 4, T6 is checked and stored before the size fields are
                        // validated. A later size failure therefore still leaves the new T6 on
                        // param.
                        if (!CommonUtil.isNumber(t6Text)) {
                            tipDialog.showMessage("请输入最大径向温差");
                            return;
                        }
                        param.setT6(Double.parseDouble(t6Text));

                        String a2Text = a2Edit.getText().toString();
                        String a1Text = a1Edit.getText().toString();
                        String b2Text = b2Edit.getText().toString();
                        String b1Text = b1Edit.getText().toString();
                        if (!CommonUtil.isNumber(a2Text)) {
                            tipDialog.showMessage("请输入工件宽度");
                            return;
                        }
                        if (!CommonUtil.isNumber(a1Text)) {
                            tipDialog.showMessage("请输入工件厚度");
                            return;
                        }
                        if (!CommonUtil.isNumber(b2Text)) {
                            tipDialog.showMessage("请输入线圈内宽度");
                            return;
                        }
                        if (!CommonUtil.isNumber(b1Text)) {
                            tipDialog.showMessage("请输入线圈内厚度");
                            return;
                        }

                        // Each workpiece size must be strictly larger than the coil's inner size.
                        // For example, A1 = 50 and B1 = 50 is rejected because equality fails the
                        // test.
                        if (Double.parseDouble(a1Text) <= Double.parseDouble(b1Text)) {
                            tipDialog.showMessage("请输入A1应大于B1，请确认");
                            return;
                        }
                        if (Double.parseDouble(a2Text) <= Double.parseDouble(b2Text)) {
                            tipDialog.showMessage("请输入A2应大于B2，请确认");
                            return;
                        }

                        // The four sizes are stored only after both comparisons pass, so a
                        // rejected pair changes none of them.
                        param.setA01(Double.parseDouble(a1Text));
                        param.setA02(Double.parseDouble(a2Text));
                        param.setB01(Double.parseDouble(b1Text));
                        param.setB02(Double.parseDouble(b2Text));
                        break;
                    case 5:
                        int nn1 = 0;
                        switch (n1Group.getCheckedRadioButtonId()) {
                            case R.id.param_n1_1:
                                nn1 = 1;
                                break;
                            case R.id.param_n1_2:
                                nn1 = 2;
                                break;
                        }

                        param.setN1(nn1);

                        if (!CommonUtil.isNumber(d2Text)) {
                            tipDialog.showMessage("请输入工件直径");
                            return;
                        }
                        param.setD2(Double.parseDouble(d2Text));

                        if (!CommonUtil.isInteger(nText)) {
                            tipDialog.showMessage("请输入线圈层数");
                            return;
                        }
                        param.setN(Integer.parseInt(nText));

                        if (!CommonUtil.isNumber(t6Text)) {
                            tipDialog.showMessage("请输入最大径向温差");
                            return;
                        }
                        param.setT6(Double.parseDouble(t6Text));
                        // This overrides the radio value read above, to match the hidden N6 row.
                        n6 = 1;
                        break;
                }

                // The shared fields are stored after the switch. A type outside 1 to 5 skips every
                // type check and goes straight here.
                param.setN6(n6);
                // gText and tText passed the CommonUtil checks at the top, before any
                // type-specific work.
                param.setG(Double.parseDouble(gText));

                param.setT(Integer.parseInt(tText));

                // Stays open until onMessageEvent dismisses it when a response arrives.
                loadingDialog.show();
                // The request is built from the updated param. Its reply comes back through
                // EventBus to onMessageEvent.
                new V1MapRequest(param.getType(), 1).fromParam(param).execute();
                break;
        }
    }
}

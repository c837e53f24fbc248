/*
 * Displays one finished calculation. onCreate takes a Project, a V1Param and a CalVo from the
 * launching Intent and closes the screen if any of them is absent. It then looks up every view and
 * defers bindResultData until the main message queue is first idle. bindResultData fills the fixed
 * fields, builds one list row per GroupData with a nested row per VoltageData, and shows or hides
 * two optional result lines based on parameter type and flags. The export menu action writes the
 * same three objects to an .xls file through ReportWriter after the user confirms, and startResult
 * puts the three extras under the keys onCreate reads.
 */
package com.live.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.live.calc.CalcResultSheet;
import com.live.calc.ReportWriter;
import com.live.dialog.LoadingDialog;
import com.live.dialog.MessageDialog;
import com.live.flycadclient.R;
import com.live.material.Material;
import com.live.recycler.BaseListAdapter;
import com.live.recycler.ItemHolder;
import com.live.util.CommonUtil;
import com.live.util.StorageUtils;
import com.live.vo.CalVo;
import com.live.vo.GroupData;
import com.live.vo.Project;
import com.live.vo.V1Param;
import com.live.vo.VoltageData;

import java.io.File;

/**
 * Acts as its own click listener: onClick dispatches on view id, and views whose id is not handled
 * there fall through the switch and are ignored.
 */
public class ResultActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Shows one of two fixed labels chosen by the result's N6 code; for any other code it keeps
     * the layout's text.
     */
    private TextView jinliaoText;


    /**
     * When the parameter type is 2 this is filled from the material table; otherwise it gets one
     * of two fixed strings picked by the result's N1 code.
     */
    private TextView cailiaoText;
    private TextView d2Text;
    private TextView gText;
    private TextView nText;
    private TextView tText;

    private TextView fText;

    private TextView g0Text;
    private TextView l0Text;

    private TextView m1Text;
    private TextView l2Text;
    private TextView b2Text;
    private TextView a0Text;
    private TextView h0Text;
    private TextView b3Text;
    private TextView t6Text;

    /**
     * Holds one row per GroupData of the result, and each row holds an inner list of voltage rows
     * that is filled in code.
     */
    private ListView groupList;

    /**
     * singleResultLine is visible only when N5 equals 1 or the type is 4; singleResultLine2 also
     * needs a type other than 4 and an L1 of at least 40, so it is never shown without the first
     * line.
     */
    private LinearLayout singleResultLine;
    private LinearLayout singleResultLine2;

    private TextView s9Text;
    private TextView vv1Text;
    private TextView vv2Text;
    private TextView vv3Text;
    private TextView s81Text;
    private TextView s82Text;
    private TextView s83Text;

    private TextView b7Text;
    private TextView x0Text;
    private TextView w0Text;
    private TextView wxText;
    private TextView hText;

    /**
     * These icons get their click listener only when singleResultLine2 is shown; until then
     * tapping them does nothing.
     */
    private ImageView b7HelpIcon;
    private ImageView w0HelpIcon;
    private ImageView hHelpIcon;
    private ImageView s8HelpIcon;

    /**
     * Its listener is attached at the end of bindResultData, so the button does nothing until the
     * idle-time binding has run.
     */
    private Button nextStepButton;

    /**
     * These three objects come from the Intent extras, and onCreate finishes unless all three are
     * non-null, so the rest of the class reads them without null checks.
     */
    private V1Param param;
    private CalVo result;
    private LoadingDialog loadingDialog;
    private MessageDialog messageDialog;
    private Project project;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_result);

        setActionBarTitle("计算结果");

        Intent intent = getIntent();
        // The first getSerializableExtra call for each key only tests presence and the second does
        // the cast. The fields are assigned only when all three extras exist, so a single missing
        // one leaves all three null.
        if(intent!=null && intent.getSerializableExtra("param")!=null && intent.getSerializableExtra("result")!=null&&intent.getSerializableExtra("project")!=null){
            this.project = (Project) intent.getSerializableExtra("project");
            this.param = (V1Param) intent.getSerializableExtra("param");
            this.result = (CalVo) intent.getSerializableExtra("result");
        }

        if(param==null || result==null || project==null) {
            // finish() does not end onCreate early, which is why initViews sits in the else branch
            // instead of after it.
            finish();
        }else {
            initViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Enables the up arrow, which reaches onOptionsItemSelected as android.R.id.home; nothing
     * happens when the theme provides no support action bar.
     */
    public void setActionBarTitle(String title){

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(title);
        }
    }

    /**
     * This only resolves views and creates the dialogs; values are written later by
     * bindResultData, so the screen first draws with the layout's defaults.
     */
    private void initViews(){
        nextStepButton = (Button) findViewById(R.id.next_step);

        jinliaoText = (TextView) findViewById(R.id.param_jinliao);
        cailiaoText = (TextView) findViewById(R.id.param_cailiao);
        d2Text = (TextView) findViewById(R.id.param_d2);
        gText = (TextView) findViewById(R.id.param_g);
        nText = (TextView) findViewById(R.id.param_n);
        tText = (TextView) findViewById(R.id.param_t);
        fText = (TextView) findViewById(R.id.param_f);
        g0Text = (TextView) findViewById(R.id.param_g0);
        l0Text = (TextView) findViewById(R.id.param_l0);
        m1Text = (TextView) findViewById(R.id.param_m1);
        l2Text = (TextView) findViewById(R.id.param_l2);
        b2Text = (TextView) findViewById(R.id.param_b2);
        a0Text = (TextView) findViewById(R.id.param_a0);
        h0Text = (TextView) findViewById(R.id.param_h0);
        b3Text = (TextView) findViewById(R.id.param_b3);
        t6Text = (TextView) findViewById(R.id.param_t6);

        b7HelpIcon = (ImageView) findViewById(R.id.param_b7_help);
        s8HelpIcon = (ImageView) findViewById(R.id.param_s8_help);
        w0HelpIcon = (ImageView) findViewById(R.id.param_w0_help);
        hHelpIcon = (ImageView) findViewById(R.id.param_h_help);

        groupList = (ListView) findViewById(R.id.param_list_group);

        singleResultLine = (LinearLayout) findViewById(R.id.single_result_line);
        singleResultLine2 = (LinearLayout) findViewById(R.id.single_result_line2);
        s9Text = (TextView) findViewById(R.id.param_s9);
        vv1Text = (TextView) findViewById(R.id.param_vv_1);
        vv2Text = (TextView) findViewById(R.id.param_vv_2);
        vv3Text = (TextView) findViewById(R.id.param_vv_3);
        s81Text = (TextView) findViewById(R.id.param_s8_1);
        s82Text = (TextView) findViewById(R.id.param_s8_2);
        s83Text = (TextView) findViewById(R.id.param_s8_3);

        b7Text = (TextView) findViewById(R.id.param_b7);
        x0Text = (TextView) findViewById(R.id.param_x0);
        w0Text = (TextView) findViewById(R.id.param_w0);
        wxText = (TextView) findViewById(R.id.param_wx);
        hText = (TextView) findViewById(R.id.param_h);

        loadingDialog = new LoadingDialog(this);
        messageDialog = new MessageDialog(this);

        // Bind the results once the UI thread is idle
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                bindResultData();
                // Returning false removes the handler after its first run, so the data is bound
                // once and not every time the queue goes idle.
                return false;
            }
        });
    }

    /**
     * Must run after initViews, because it writes into the views resolved there. Codes outside the
     * handled values leave the matching label untouched instead of clearing it.
     */
    private void bindResultData(){
        if(result.getN6()==1){
            jinliaoText.setText("步进式");
        }else if(result.getN6()==2){
            jinliaoText.setText("周期式");
        }

        // Type 2 looks up the name from the parameter's N1, while every other type reads N1 from
        // the result.
        if(param.getType()==2){
            cailiaoText.setText(Material.getMaterialName(param.getN1()));
        }else{
            if(result.getN1()==1){
                cailiaoText.setText("0.3/100");
            }else if(result.getN1()==2){
                cailiaoText.setText("0.8/100");
            }
        }
        d2Text.setText(CommonUtil.formatNumber(result.getD2()));
        gText.setText(CommonUtil.formatNumber(result.getG()));
        nText.setText(CommonUtil.formatNumber(result.getN()));
        tText.setText(CommonUtil.formatNumber(result.getT()));
        fText.setText(CommonUtil.formatNumber(result.getF()));

        g0Text.setText(CommonUtil.formatNumber(result.getG0()));
        l0Text.setText(CommonUtil.formatNumber(result.getL0()));
        m1Text.setText(CommonUtil.formatNumber(result.getM1()));
        l2Text.setText(CommonUtil.formatNumber(result.getL2()));
        b2Text.setText(CommonUtil.formatNumber(result.getB2()));
        a0Text.setText(CommonUtil.formatNumber(result.getA0()));

        h0Text.setText(CommonUtil.formatNumber(result.getH0()));
        b3Text.setText(CommonUtil.formatNumber(result.getB3()));
        t6Text.setText(CommonUtil.formatNumber(result.getT6()));

        // BaseListAdapter calls convert for each GroupData in result.getGroupDatas(). The shown
        // index is the holder position plus one, so the first group reads 1.
        groupList.setAdapter(new BaseListAdapter<GroupData>(this,R.layout.item_result, result.getGroupDatas()) {
            @Override
            public void convert(ItemHolder itemHolder, GroupData item) {

                itemHolder.setText(R.id.group_index, CommonUtil.formatNumber(itemHolder.getPosition()+1));
                itemHolder.setText(R.id.param_d1, CommonUtil.formatNumber(item.getD1()));
                itemHolder.setText(R.id.param_d, CommonUtil.formatNumber(item.getD()));
                itemHolder.setText(R.id.param_l1, CommonUtil.formatNumber(item.getL1()));
                itemHolder.setText(R.id.param_g1, CommonUtil.formatNumber(item.getG1()));
                itemHolder.setText(R.id.param_p, CommonUtil.formatNumber(item.getP()));
                itemHolder.setText(R.id.param_p1, CommonUtil.formatNumber(item.getP1()));
                itemHolder.setText(R.id.param_p2, CommonUtil.formatNumber(item.getP2()));
                itemHolder.setText(R.id.param_p3, CommonUtil.formatNumber(item.getP3()));
                itemHolder.setText(R.id.param_cosq, CommonUtil.formatNumber(item.getQ1()));
                itemHolder.setText(R.id.param_y, CommonUtil.formatNumber(item.getY()));
                itemHolder.setText(R.id.param_y1, CommonUtil.formatNumber(item.getY1()));
                itemHolder.setText(R.id.param_y2, CommonUtil.formatNumber(item.getY2()));
                itemHolder.setText(R.id.param_u0, CommonUtil.formatNumber(item.getU0()));
                // Types 1 and 5 put the III value in the param_i column; every other type puts I1
                // in that same column.
                if(param.getType()==1 || param.getType()==5){
                    itemHolder.setText(R.id.param_i, CommonUtil.formatNumber(item.getIII()));
                }else {
                    itemHolder.setText(R.id.param_i, CommonUtil.formatNumber(item.getI1()));
                }
                // From here on the values use formatScientific instead of formatNumber, except U2,
                // which keeps the plain format.
                itemHolder.setText(R.id.param_r3, CommonUtil.formatScientific(item.getR3()));
                itemHolder.setText(R.id.param_x3, CommonUtil.formatScientific(item.getX3()));
                itemHolder.setText(R.id.param_r8, CommonUtil.formatScientific(item.getR8()));
                itemHolder.setText(R.id.param_x8, CommonUtil.formatScientific(item.getX8()));
                itemHolder.setText(R.id.param_r0, CommonUtil.formatScientific(item.getR0()));
                itemHolder.setText(R.id.param_x6, CommonUtil.formatScientific(item.getX6()));
                itemHolder.setText(R.id.param_r1, CommonUtil.formatScientific(item.getR1()));
                itemHolder.setText(R.id.param_x1, CommonUtil.formatScientific(item.getX1()));
                itemHolder.setText(R.id.param_z1, CommonUtil.formatScientific(item.getZ1()));
                itemHolder.setText(R.id.param_c5, CommonUtil.formatScientific(item.getC5()));
                itemHolder.setText(R.id.param_p0, CommonUtil.formatScientific(item.getP0()));
                itemHolder.setText(R.id.param_u2, CommonUtil.formatNumber(item.getU2()));
                itemHolder.setText(R.id.param_r7, CommonUtil.formatScientific(item.getR7()));
                itemHolder.setText(R.id.param_x7, CommonUtil.formatScientific(item.getX7()));
                LinearLayout group2Layout = itemHolder.findView(R.id.param_list_group2);
                // Clearing first means each bind leaves only the current item's voltage rows, even
                // when the row view was bound before for another item.
                group2Layout.removeAllViews();
                for(VoltageData data:item.getVoltageDatas()){
                    // Inflating with a null parent means the layout_* attributes on the root of
                    // item_result2 are not applied; addView then gives the row the container's
                    // default layout params.
                    View itemView = LayoutInflater.from(ResultActivity.this).inflate(R.layout.item_result2,null);
                    ItemHolder.setText(itemView,R.id.param_u,CommonUtil.formatNumber(data.getU()));
                    ItemHolder.setText(itemView,R.id.param_w,CommonUtil.formatNumber(data.getW()));
                    ItemHolder.setText(itemView,R.id.param_i,CommonUtil.formatNumber(data.getI()));
                    ItemHolder.setText(itemView,R.id.param_h,CommonUtil.formatNumber(data.getH()));
                    ItemHolder.setText(itemView,R.id.param_z,CommonUtil.formatNumber(data.getZ()));
                    ItemHolder.setText(itemView,R.id.param_j,CommonUtil.formatNumber(data.getJ()));

                    // An F of exactly 50 shows the single C value. Any other F shows C1 followed
                    // by C2 in parentheses, so C1 3 and C2 4 give "3 ( 4 )" when formatNumber
                    // prints them unchanged.
                    if(param.getF()==50){
                        ItemHolder.setText(itemView,R.id.param_c,CommonUtil.formatNumber(data.getC()));
                    }else{
                        ItemHolder.setText(itemView,R.id.param_c,CommonUtil.formatNumber(data.getC1())+" ( " + CommonUtil.formatNumber(data.getC2()) + " )" );
                    }
                    // Ax is shown as it is, without number formatting.
                    ItemHolder.setText(itemView,R.id.param_ax,data.getAx());
                    ItemHolder.setText(itemView,R.id.param_v,CommonUtil.formatNumber(data.getV()));

                    group2Layout.addView(itemView);
                }

            }
        });

        // && binds tighter than ||, so this reads (N5 non-null and equal to 1) or type 4. The null
        // check keeps the Integer comparison from unboxing null, and type 4 shows the line
        // whatever N5 is.
        if(param.getN5()!=null && param.getN5()==1 || param.getType()==4){
            singleResultLine.setVisibility(View.VISIBLE);
            s9Text.setText(CommonUtil.formatNumber(result.getS9()));
            vv1Text.setText(CommonUtil.formatNumber(result.getVV()));
            // VV and S8 are each shown at full value and scaled by 0.8 and 0.67; for VV = 100 the
            // three fields read 100, 80 and 67.
            vv2Text.setText(CommonUtil.formatNumber(result.getVV()*0.8));
            vv3Text.setText(CommonUtil.formatNumber(result.getVV()*0.67));
            s81Text.setText(CommonUtil.formatNumber(result.getS8()));
            s82Text.setText(CommonUtil.formatNumber(result.getS8()*0.8));
            s83Text.setText(CommonUtil.formatNumber(result.getS8()*0.67));

            // Both the type check and the L1 threshold must pass, and a null L1 goes to the else
            // branch instead of being unboxed. An L1 of 40 shows the line; 39 keeps it hidden.
            if(param.getType()!=4 && param.getL1()!=null && param.getL1()>=40){

                singleResultLine2.setVisibility(View.VISIBLE);
                b7Text.setText(CommonUtil.formatNumber(result.getB7()));
                x0Text.setText(CommonUtil.formatNumber(result.getX0()));
                w0Text.setText(CommonUtil.formatNumber(result.getW0()));
                wxText.setText(CommonUtil.formatNumber(result.getWX()));
                hText.setText(CommonUtil.formatNumber(result.getZH()));

                // All four help listeners are attached only here, including the S8 icon even
                // though the S8 values are filled in the outer branch.
                b7HelpIcon.setOnClickListener(this);
                w0HelpIcon.setOnClickListener(this);
                s8HelpIcon.setOnClickListener(this);
                hHelpIcon.setOnClickListener(this);
            }else{
                singleResultLine2.setVisibility(View.GONE);
            }
        }else{
            // Hiding both lines explicitly keeps the result independent of the layout's starting
            // visibility.
            singleResultLine.setVisibility(View.GONE);
            singleResultLine2.setVisibility(View.GONE);
        }


        nextStepButton.setOnClickListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates result_menu, which supplies the action_export item handled below.
        getMenuInflater().inflate(R.menu.result_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in setActionBarTitle just closes this screen.
        if(id==android.R.id.home){
            finish();
        }else if(id==R.id.action_export){

            // The export runs only after confirmation: the listener gets the id of the pressed
            // dialog button, and only R.id.enter starts the write.
            messageDialog.showTwoButtons(String.format("确定导出项目\"%s\"的计算结果？",project.getName()), "导出", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if(which==R.id.enter){
                        try {
                            // The target is the storage directory plus the project name and .xls,
                            // so project "A" becomes <storage dir>/A.xls and two projects with the
                            // same name share one path. The write runs on the main thread inside
                            // the click callback.
                            ReportWriter writer = ReportWriter.create(new CalcResultSheet(
                                    StorageUtils.getStorageDir()
                                            + File.separator
                                            + project.getName()+".xls",
                                    project,
                                    param,
                                    result));
                            writer.write();

                            messageDialog.showMessage("导出成功，计算结果保存在:"+StorageUtils.getStorageDir());

                        } catch (Exception e) {
                            // Any exception from building or writing the sheet is shown with its
                            // message and does not propagate out of the dialog callback.
                            e.printStackTrace();
                            messageDialog.showMessage("导出失败，发生错误:"+e.getMessage());
                        }
                    }
                }
            });

        }
        // Both handled and unhandled items still pass through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The extra keys must match the ones onCreate reads; all three values are required there, or
     * the screen closes right after it opens.
     */
    public static void startResult(Context context,Project project, V1Param param, CalVo result){
        Intent intent = new Intent(context,ResultActivity.class);
        intent.putExtra("project",project);
        intent.putExtra("param",param);
        intent.putExtra("result",result);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Each help icon shows its matching string resource in the message dialog, and the
        // next-step button closes the screen.
        switch (v.getId()){
            case R.id.param_b7_help:
                messageDialog.showMessage(getString(R.string.param_b7_help));
                break;
            case R.id.param_w0_help:
                messageDialog.showMessage(getString(R.string.param_w0_help));
                break;
            case R.id.param_h_help:
                messageDialog.showMessage(getString(R.string.param_h_help));
                break;
            case R.id.param_s8_help:
                messageDialog.showMessage(getString(R.string.param_s8_help));
                break;
            case R.id.next_step:
                finish();
                break;
        }
    }
}

/*
 * Displays the results of one calculation: the input values from CalVo, a list with one entry per
 * group (each with nested voltage rows), and up to two single-result sections chosen by V1Param's
 * type, N5 and L1. setData must supply the project and both value objects first. initView creates
 * the dialogs and sets hostActivity, and bindViews, called from lazyLoad, relies on both when it
 * fills and wires the views. The options menu exports an .xls report through ReportWriter and
 * CalcResultSheet, the help icons show string-resource messages, and the next button finishes the
 * host activity.
 */
package com.live.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
 * 计算结果
 */
public class ProjectStepResultFragment extends LazyFragment implements View.OnClickListener {

    private static final String TAG = "ProjectStepResultFragment";

    private Handler handler;

    /**
     * Set in initView; used to build the dialogs, inflate voltage rows and finish the screen from
     * the next button.
     */
    private Activity hostActivity;

    private Project project;

	/**
	 * Both are supplied by setData and read by bindViews, the group adapter and the export.
	 */
	private V1Param v1Param;
	private CalVo calVo;

    private LoadingDialog progressDialog; // 进度弹框
	private MessageDialog alertHelper; // 弹框帮助类

    /**
     * Input values, each filled once from calVo in bindViews.
     */
    private TextView jinliaoText;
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

	private ListView groupList;

	/**
	 * Optional result sections, shown or hidden in bindViews according to v1Param.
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
	 * These get click listeners only when the second single-result section is shown.
	 */
	private ImageView b7HelpImage;
	private ImageView w0HelpImage;
	private ImageView hHelpImage;
	private ImageView s8HelpImage;

    private Button nextButton;

    /**
     * Must be called before the fragment loads: bindViews and the export read all three.
     */
    public void setData(Project project, V1Param v1Param, CalVo calVo) {
        this.project = project;
        this.v1Param = v1Param;
        this.calVo = calVo;
    }

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_result, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initView(Bundle bundle) {
        // The dialogs are tied to the host activity, so this must run before bindViews or onClick
        // use them.
        hostActivity = getActivity();
        progressDialog = new LoadingDialog(hostActivity);
        alertHelper = new MessageDialog(hostActivity);
        handler = new Handler();
	}

	@Override
	public void lazyLoad(boolean firstLoad) {
        // bindViews runs on every call, whatever firstLoad is, so the views are looked up again
        // and every text is rewritten each time.
        bindViews();
	}

	private void bindViews() {
        nextButton = (Button) findView(R.id.next_step);
        jinliaoText = (TextView) findView(R.id.param_jinliao);
		cailiaoText = (TextView) findView(R.id.param_cailiao);
		d2Text = (TextView) findView(R.id.param_d2);
		gText = (TextView) findView(R.id.param_g);
		nText = (TextView) findView(R.id.param_n);
		tText = (TextView) findView(R.id.param_t);
		fText = (TextView) findView(R.id.param_f);
		g0Text = (TextView) findView(R.id.param_g0);
		l0Text = (TextView) findView(R.id.param_l0);
        m1Text = (TextView) findView(R.id.param_m1);
        l2Text = (TextView) findView(R.id.param_l2);
        b2Text = (TextView) findView(R.id.param_b2);
        a0Text = (TextView) findView(R.id.param_a0);
        h0Text = (TextView) findView(R.id.param_h0);
        b3Text = (TextView) findView(R.id.param_b3);
        t6Text = (TextView) findView(R.id.param_t6);

		b7HelpImage = (ImageView) findView(R.id.param_b7_help);
		s8HelpImage = (ImageView) findView(R.id.param_s8_help);
		w0HelpImage = (ImageView) findView(R.id.param_w0_help);
		hHelpImage = (ImageView) findView(R.id.param_h_help);

		groupList = (ListView) findView(R.id.param_list_group);

		singleResultLine = (LinearLayout) findView(R.id.single_result_line);
		singleResultLine2 = (LinearLayout) findView(R.id.single_result_line2);
		s9Text = (TextView) findView(R.id.param_s9);
		vv1Text = (TextView) findView(R.id.param_vv_1);
		vv2Text = (TextView) findView(R.id.param_vv_2);
		vv3Text = (TextView) findView(R.id.param_vv_3);
		s81Text = (TextView) findView(R.id.param_s8_1);
		s82Text = (TextView) findView(R.id.param_s8_2);
		s83Text = (TextView) findView(R.id.param_s8_3);

		b7Text = (TextView) findView(R.id.param_b7);
		x0Text = (TextView) findView(R.id.param_x0);
		w0Text = (TextView) findView(R.id.param_w0);
		wxText = (TextView) findView(R.id.param_wx);
		hText = (TextView) findView(R.id.param_h);

        // N6 of 1 or 2 picks the feed label; any other value leaves the layout's default text.
        if (calVo.getN6() == 1) {
            jinliaoText.setText("步进式");
        } else if (calVo.getN6() == 2) {
            jinliaoText.setText("周期式");
        }

        // Type 2 shows the material name looked up from V1Param's N1. Other types show a ratio
        // picked by CalVo's N1 of 1 or 2, and any other value leaves the text unchanged.
        if (v1Param.getType() == 2) {
            cailiaoText.setText(Material.getMaterialName(v1Param.getN1()));
        } else {
            if (calVo.getN1() == 1) {
                cailiaoText.setText("0.3/100");
            } else if (calVo.getN1() == 2) {
                cailiaoText.setText("0.8/100");
            }
        }


		d2Text.setText(CommonUtil.formatNumber(calVo.getD2()));
		gText.setText(CommonUtil.formatNumber(calVo.getG()));
		nText.setText(CommonUtil.formatNumber(calVo.getN()));
		tText.setText(CommonUtil.formatNumber(calVo.getT()));
		fText.setText(CommonUtil.formatNumber(calVo.getF()));
		g0Text.setText(CommonUtil.formatNumber(calVo.getG0()));
		l0Text.setText(CommonUtil.formatNumber(calVo.getL0()));
        m1Text.setText(CommonUtil.formatNumber(calVo.getM1()));
        l2Text.setText(CommonUtil.formatNumber(calVo.getL2()));
        b2Text.setText(CommonUtil.formatNumber(calVo.getB2()));
        a0Text.setText(CommonUtil.formatNumber(calVo.getA0()));
        h0Text.setText(CommonUtil.formatNumber(calVo.getH0()));
        b3Text.setText(CommonUtil.formatNumber(calVo.getB3()));
        t6Text.setText(CommonUtil.formatNumber(calVo.getT6()));

		// One list entry per GroupData; convert fills it and builds that group's voltage rows.
		groupList.setAdapter(new BaseListAdapter<GroupData>(hostActivity, R.layout.item_result, calVo.getGroupDatas()) {
			@Override
			public void convert(ItemHolder item, GroupData groupData) {
				// The shown index is one-based: position 0 displays as 1.
				item.setText(R.id.group_index, CommonUtil.formatNumber(item.getPosition() + 1));
				item.setText(R.id.param_d1, CommonUtil.formatNumber(groupData.getD1()));
				item.setText(R.id.param_d, CommonUtil.formatNumber(groupData.getD()));
				item.setText(R.id.param_l1, CommonUtil.formatNumber(groupData.getL1()));
				item.setText(R.id.param_g1, CommonUtil.formatNumber(groupData.getG1()));
				item.setText(R.id.param_p, CommonUtil.formatNumber(groupData.getP()));
				item.setText(R.id.param_p1, CommonUtil.formatNumber(groupData.getP1()));
				item.setText(R.id.param_p2, CommonUtil.formatNumber(groupData.getP2()));
				item.setText(R.id.param_p3, CommonUtil.formatNumber(groupData.getP3()));
				item.setText(R.id.param_cosq, CommonUtil.formatNumber(groupData.getQ1()));

				item.setText(R.id.param_y, CommonUtil.formatNumber(groupData.getY()));
				item.setText(R.id.param_y1, CommonUtil.formatNumber(groupData.getY1()));
				item.setText(R.id.param_y2, CommonUtil.formatNumber(groupData.getY2()));
				item.setText(R.id.param_u0, CommonUtil.formatNumber(groupData.getU0()));

                // Types 1 and 5 show getIII in this cell; every other type shows getI1.
                if (v1Param.getType() == 1 || v1Param.getType() == 5) {
                    item.setText(R.id.param_i, CommonUtil.formatNumber(groupData.getIII()));
                } else {
                    item.setText(R.id.param_i, CommonUtil.formatNumber(groupData.getI1()));
                }

				// These values use scientific notation; the other cells use the plain number
				// format.
				item.setText(R.id.param_r3, CommonUtil.formatScientific(groupData.getR3()));
				item.setText(R.id.param_x3, CommonUtil.formatScientific(groupData.getX3()));
				item.setText(R.id.param_r8, CommonUtil.formatScientific(groupData.getR8()));
				item.setText(R.id.param_x8, CommonUtil.formatScientific(groupData.getX8()));

				item.setText(R.id.param_r0, CommonUtil.formatScientific(groupData.getR0()));
				item.setText(R.id.param_x6, CommonUtil.formatScientific(groupData.getX6()));
				item.setText(R.id.param_r1, CommonUtil.formatScientific(groupData.getR1()));
				item.setText(R.id.param_x1, CommonUtil.formatScientific(groupData.getX1()));
				item.setText(R.id.param_z1, CommonUtil.formatScientific(groupData.getZ1()));

				item.setText(R.id.param_c5, CommonUtil.formatScientific(groupData.getC5()));
				item.setText(R.id.param_p0, CommonUtil.formatScientific(groupData.getP0()));
				item.setText(R.id.param_u2, CommonUtil.formatNumber(groupData.getU2()));
				item.setText(R.id.param_r7, CommonUtil.formatScientific(groupData.getR7()));
				item.setText(R.id.param_x7, CommonUtil.formatScientific(groupData.getX7()));

				// Cleared before adding so that each bind shows only this group's voltage rows,
				// even when the item view was bound before.
				LinearLayout listGroup2 = (LinearLayout) item.findView(R.id.param_list_group2);
				listGroup2.removeAllViews();
				for (VoltageData voltageData : groupData.getVoltageDatas()) {
					// Inflated with no parent, so layout parameters on the XML root are not
					// applied; the row is added to listGroup2 by hand below.
					View voltageRow = LayoutInflater.from(hostActivity).inflate(R.layout.item_result2, null);

					ItemHolder.setText(voltageRow, R.id.param_u, CommonUtil.formatNumber(voltageData.getU()));
					ItemHolder.setText(voltageRow, R.id.param_w, CommonUtil.formatNumber(voltageData.getW()));
					ItemHolder.setText(voltageRow, R.id.param_i, CommonUtil.formatNumber(voltageData.getI()));
					ItemHolder.setText(voltageRow, R.id.param_h, CommonUtil.formatNumber(voltageData.getH()));
					ItemHolder.setText(voltageRow, R.id.param_z, CommonUtil.formatNumber(voltageData.getZ()));
					ItemHolder.setText(voltageRow, R.id.param_j, CommonUtil.formatNumber(voltageData.getJ()));
					ItemHolder.setText(voltageRow, R.id.param_c, CommonUtil.formatNumber(voltageData.getC()));
					// This value is set as a raw string without number formatting.
					ItemHolder.setText(voltageRow, R.id.param_ax, voltageData.getAx());
					ItemHolder.setText(voltageRow, R.id.param_v, CommonUtil.formatNumber(voltageData.getV()));
					listGroup2.addView(voltageRow);
				}
			}
		});

		// The first section shows when N5 is 1 (a null N5 counts as not 1) or when the type is 4.
		// For example, type 4 with a null N5 still shows it.
		if ((v1Param.getN5() != null && v1Param.getN5() == 1) || v1Param.getType() == 4) {
			singleResultLine.setVisibility(View.VISIBLE);

			s9Text.setText(CommonUtil.formatNumber(calVo.getS9()));
			vv1Text.setText(CommonUtil.formatNumber(calVo.getVV()));
			// VV and S8 are each shown at full value and at 0.8 and 0.67 times it; VV of 100 gives
			// 100, 80 and 67.
			vv2Text.setText(CommonUtil.formatNumber(calVo.getVV() * 0.8));
			vv3Text.setText(CommonUtil.formatNumber(calVo.getVV() * 0.67));

			s81Text.setText(CommonUtil.formatNumber(calVo.getS8()));
			s82Text.setText(CommonUtil.formatNumber(calVo.getS8() * 0.8));
			s83Text.setText(CommonUtil.formatNumber(calVo.getS8() * 0.67));


            // The second section also needs a type other than 4 and a non-null L1 of at least 40.
            // For example, type 1 with N5 1 and L1 40 shows it, while L1 39 or null hides it.
            if (v1Param.getType() != 4 && v1Param.getL1() != null && v1Param.getL1() >= 40) {
				singleResultLine2.setVisibility(View.VISIBLE);

				b7Text.setText(CommonUtil.formatNumber(calVo.getB7()));
				x0Text.setText(CommonUtil.formatNumber(calVo.getX0()));
				w0Text.setText(CommonUtil.formatNumber(calVo.getW0()));
				wxText.setText(CommonUtil.formatNumber(calVo.getWX()));
				hText.setText(CommonUtil.formatNumber(calVo.getZH()));

				b7HelpImage.setOnClickListener(this);
				w0HelpImage.setOnClickListener(this);
				s8HelpImage.setOnClickListener(this);
				hHelpImage.setOnClickListener(this);
			} else {
				singleResultLine2.setVisibility(View.GONE);
			}
		} else {
			singleResultLine.setVisibility(View.GONE);
			singleResultLine2.setVisibility(View.GONE);
		}

        // The next button is wired whatever sections are shown.
        nextButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.result_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_add) {
			// Only the action_add item triggers the export, and it asks for confirmation first.
			alertHelper.showTwoButtons(String.format("确定导出项目\"%s\"的计算结果？", project.getName()), "导出", "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog closes before any export work, whichever button was pressed.
					dialog.dismiss();
					if (which == R.id.enter) {
						try {
							// The file is written as <storage dir>/<project name>.xls.
							ReportWriter writer = ReportWriter.create(new CalcResultSheet(StorageUtils.getStorageDir() + File.separator + project.getName() + ".xls", project, v1Param, calVo));
							// The report is written synchronously inside the click callback; any
							// exception is caught and its message shown instead of the success
							// note.
							writer.write();
							alertHelper.showMessage("导出成功，计算结果保存在:" + StorageUtils.getStorageDir());
						} catch (Exception e) {
							e.printStackTrace();
							alertHelper.showMessage("导出失败，发生错误:" + e.getMessage());
						}
					}
				}
			});
		}
		// The superclass result is returned for every item, including the export item handled
		// above.
		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onClick(View v) {
        // Each help icon shows its own string resource, and the next button closes the host
        // activity; other views are ignored.
        switch (v.getId()) {
            case R.id.param_b7_help:
                alertHelper.showMessage(getString(R.string.param_b7_help));
                break;
            case R.id.param_h_help:
                alertHelper.showMessage(getString(R.string.param_h_help));
                break;
            case R.id.param_s8_help:
                alertHelper.showMessage(getString(R.string.param_s8_help));
                break;
            case R.id.param_w0_help:
                alertHelper.showMessage(getString(R.string.param_w0_help));
                break;
            case R.id.next_step:
                hostActivity.finish();
                break;
            default:
                break;
        }
    }

}

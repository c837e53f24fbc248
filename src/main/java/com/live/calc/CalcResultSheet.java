/*
 * Lays out a one-sheet report of an induction heating calculation as rows of text cells, each cell
 * spanning some of ten columns. getRowCount does the main work: it merges the two title rows and
 * fills sheetRows from the project, the parameters and the computed values, so it must run before
 * any getCellsAt call. getCellsAt then turns row j into Labels. It writes the title and subtitle
 * for rows 0 and 1, and for later rows it reads sheetRows at j - 2 and merges the columns each
 * wide cell covers.
 */
package com.live.calc;

import jxl.write.WritableCell;
import jxl.write.WriteException;

import com.live.util.CommonUtil;
import com.live.vo.CalVo;
import com.live.vo.GroupData;
import com.live.vo.Project;
import com.live.vo.V1Param;
import com.live.vo.VoltageData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CalcResultSheet extends AbstractSheetSource {

	private Project			project;
	private V1Param			param;
	private CalVo			calc;
	/**
	 * Each inner list is one report row after the two title rows. The spans in a row add up to at
	 * most 10 columns, the width of the merged titles.
	 */
	private List<List<Cell>>	sheetRows;

	public CalcResultSheet(String title, Project project, V1Param param,
			CalVo calc) {
		super(title);
		this.project = project;
		this.param = param;
		this.calc = calc;

		sheetRows = new ArrayList<List<Cell>>();
	}

	@Override
	public String getSheetName(int index) {
		// Gives the same name for any index, and getSheetCount reports one sheet.
		return project.getName() + "计算结果";
	}

	/**
	 * Appends to sheetRows on every call, so a second call repeats all rows and returns a larger
	 * count.
	 */
	@Override
	public int getRowCount(int index) {
		// A merge error is printed and the sheet is still written.
		try {
			// Rows 0 and 1 are merged over columns 0 to 9, the full width of the data rows, so the
			// title and subtitle each sit in one wide cell.
			mergeCells(index, 0, 0, 9, 0);
		} catch (WriteException e) {
			e.printStackTrace();
		}
		
		try {
			mergeCells(index, 0, 1, 9, 1);
		} catch (WriteException e) {
			e.printStackTrace();
		}

		// 第3行
		sheetRows.add(Arrays.asList(new Cell[] {
				new Cell(4, String.format("项目名称：%s", project.getName())),
				new Cell(3, String.format("进料方式采用：%s", param.getN6().intValue() == 1 ? "步进式" : "周期式")),
				new Cell(3, String.format("创建时间：%s", project.getCreate_time())) }));

		// 第4行
		sheetRows.add(Arrays.asList(new Cell[] {
				new Cell(2, String.format("工件直径（D2）=%sCM",
						CommonUtil.formatNumber(calc.getD2().doubleValue()))),
				new Cell(2, String.format("生产率（G）=%sKg/H",
						CommonUtil.formatNumber(calc.getG().doubleValue()))),
				new Cell(2, String.format("线圈层数（N）=%s层",
						CommonUtil.formatNumber(calc.getN().intValue()))),
				new Cell(2, String.format("工件表面终温（T）=%s˚C",
						CommonUtil.formatNumber(calc.getT().doubleValue()))),
				new Cell(2, String.format("工件加热前初温（T3）=%s˚C",
						CommonUtil.formatNumber(calc.getT3().doubleValue()))) }));

		// The frequency bounds are F0 times these factors, with F0 cut to an int first. For
		// example, F0 = 1000 gives 667 and 1333 Hz by default, and 2000 and 3125 Hz when the
		// project type is 3 or 4.
		double lowerFactor = 0.667;
		double upperFactor = 1.333;
		if (project.getType().intValue() == 3 || project.getType().intValue() == 4) {
			lowerFactor = 2;
			upperFactor = 3.125;
		}

		// 第5行
		sheetRows.add(Arrays.asList(new Cell[] {
				new Cell(2, String.format("计算频率（F）=%sHz",
						CommonUtil.formatNumber(calc.getF().intValue()))),
				new Cell(2, String.format("标准频率（F1）=%sHz",
						CommonUtil.formatNumber(calc.getF1().intValue()))),
				new Cell(2, String.format("最佳频率（F0）=%sHz",
						CommonUtil.formatNumber(calc.getF0().intValue()))),
				new Cell(
						2,
						String.format("频率下限 =%sHz",
								CommonUtil.formatNumber(calc.getF0().intValue()
										* lowerFactor))),
				new Cell(
						2,
						String.format("频率上限 =%sHz",
								CommonUtil.formatNumber(calc.getF0().intValue()
										* upperFactor))) }));

		// 第6行
		sheetRows.add(Arrays.asList(new Cell[] {
				new Cell(2, String.format("工件每米重量（G0）=%sKg/m",
						CommonUtil.formatNumber(calc.getG0().doubleValue()))),
				new Cell(2, String.format("每小时加热长度（L0）=%sM/H",
						CommonUtil.formatNumber(calc.getL0().doubleValue()))),
				new Cell(2, String.format("铜管电流渗透深度（M1）=%sCM",
						CommonUtil.formatNumber(calc.getM1().doubleValue()))),
				new Cell(2, String.format("1.57*M1 =%sCM",
						CommonUtil.formatNumber(calc.getM1().doubleValue() * 1.57))),
				new Cell(2, String.format("工件总长度（L2）=%sCM",
						CommonUtil.formatNumber(calc.getL2().doubleValue()))) }));

		// 第7行
		sheetRows.add(Arrays.asList(new Cell[] {
				new Cell(2, String.format("铜管壁厚（B2）=%sCM",
						CommonUtil.formatNumber(calc.getB2().doubleValue()))),
				new Cell(2, String.format("匝间绝缘修正系数（A0）=%s",
						CommonUtil.formatNumber(calc.getA0().doubleValue()))),
				new Cell(2, String.format("铜管高度（H0）=%sCM",
						CommonUtil.formatNumber(calc.getH0().doubleValue()))),
				new Cell(2, String.format("铜管等效厚度（B3） =%sCM",
						CommonUtil.formatNumber(calc.getB3().doubleValue()))),
				new Cell(2, String.format("最大径向温差（T6）=%s˚C",
						CommonUtil.formatNumber(calc.getT6().doubleValue()))) }));

		// Each group adds a title row, five value rows, a table header, one row per voltage entry
		// and a closing blank row. A group with three voltage entries therefore adds 11 rows.
		int groupCount = calc.getGroupDatas().size();
		GroupData g = null;
		for (int n = 0; n < groupCount; n++) {
			// 1
			g = calc.getGroupDatas().get(n);
			sheetRows.add(Arrays.asList(new Cell[] { new Cell(10, String
					.format("第%d组数据", n + 1)) }));

			sheetRows.add(Arrays.asList(new Cell[] {
					new Cell(2, String.format("D1(线圈内径) =%sCM",
							CommonUtil.formatNumber(g.getD1().doubleValue()))),
					new Cell(2, String.format("D(线圈计算直径) =%sCM",
							CommonUtil.formatNumber(g.getD().doubleValue()))),
					new Cell(2, String
							.format("L1(感应器长度) =%sCM",
									CommonUtil.formatNumber(g.getL1()
											.intValue()))),
					new Cell(2, String.format("G1(铜管重量) =%sKg",
							CommonUtil.formatNumber(g.getG1().doubleValue()))),
					new Cell(2, String.format("P(感应器功率) =%sKW",
							CommonUtil.formatNumber(g.getP().doubleValue()))) }));

			// 2
			sheetRows.add(Arrays.asList(new Cell[] {
					new Cell(2, String.format("P1(工件功率) =%sKW",
							CommonUtil.formatNumber(g.getP1().doubleValue()))),
					new Cell(2, String.format("P2(热损耗功率) =%sKW",
							CommonUtil.formatNumber(g.getP2().doubleValue()))),
					new Cell(2, String.format("P3(电损耗功率) =%sKW",
							CommonUtil.formatNumber(g.getP3().doubleValue()))),
					new Cell(2, String.format("COS(Q)(功率因素) =%s",
							CommonUtil.formatNumber(g.getQ1().doubleValue()))),
					new Cell(2, String.format("Y (总效率) =%s",
							CommonUtil.formatNumber(g.getY().doubleValue()))) }));

			// 3
			Double current = g.getI1().doubleValue();
			// For parameter types 1 and 5, the single-turn current shown comes from getIII instead
			// of I1.
			if(param.getType().intValue() == 1 || param.getType().intValue() == 5) {
				current = g.getIII();
			}
			// This row has four cells, so it fills only 8 of the 10 columns.
			sheetRows.add(Arrays.asList(new Cell[] {
					new Cell(2, String.format("Y1 (电效率) =%s",
							CommonUtil.formatNumber(g.getY1().doubleValue()))),
					new Cell(2, String.format("Y2 (热效率) =%s",
							CommonUtil.formatNumber(g.getY2().doubleValue()))),
					new Cell(2, String.format("U0(每匝电压) =%sV/W",
							CommonUtil.formatNumber(g.getU0().doubleValue()))),
					new Cell(
							2,
							String.format("I(单匝电流) =%sAW",
									CommonUtil.formatNumber(current.doubleValue()))) }));

			// 4
			sheetRows.add(Arrays.asList(new Cell[] {
					new Cell(
							2,
							String.format("R3(单匝毛坯热态电阻) =%s",
									CommonUtil.formatScientific(g.getR3()
											.doubleValue()))),
					new Cell(
							2,
							String.format("R8(单匝毛坯冷热态平均电阻) =%s",
									CommonUtil.formatScientific(g.getR8()))),
					new Cell(2, String.format("P3(电损耗功率) =%s",
							CommonUtil.formatScientific(g.getP3().doubleValue()))),
					new Cell(
							2,
							String.format("R0(单匝计感应器电阻) =%s",
									CommonUtil.formatScientific(g.getR0()
											.doubleValue()))),
					new Cell(
							2,
							String.format("Z1(单匝系统阻抗) =%s",
									CommonUtil.formatScientific(g.getZ1().doubleValue()))) }));

			// 5
			sheetRows.add(Arrays.asList(new Cell[] {
					new Cell(
							2,
							String.format("X3(单匝毛坯热态电抗) =%s",
									CommonUtil.formatScientific(g.getX3()
											.doubleValue()))),
					new Cell(
							2,
							String.format("X8(单匝毛坯冷热态平均电抗) =%s",
									CommonUtil.formatScientific(g.getX8()))),
					new Cell(
							2,
							String.format("X6(单匝计感应器电抗) =%s",
									CommonUtil.formatScientific(g.getX6()
											.doubleValue()))),
					new Cell(
							2,
							String.format("X1(单匝系统电抗) =%s",
									CommonUtil.formatScientific(g.getX1().doubleValue()))),
					new Cell(
							2,
							String.format("C5(炉料冷态比例系数) =%s",
									CommonUtil.formatScientific(g.getC5().doubleValue()))) }));

			// 6
			sheetRows.add(Arrays.asList(new Cell[] {
					new Cell(1, "电压U(V)"),
					new Cell(1, "匝数W"),
					new Cell(1, "电流(A)"),
					new Cell(1, "铜管宽度H(mm)"),
					new Cell(1, "总阻抗Z"),
					new Cell(1, "电流密度J(A/mm^2)"),
					new Cell(2, "电容器C(1E-6*F;COSQ=-0.9&-0.85)"),
					new Cell(1, "型号"),
					new Cell(1, "台数")
			}));

			// Each voltage entry gets one row under the header above, where the capacitor value
			// takes two columns so the spans total 10. At 50 Hz the capacitor cell shows C alone;
			// at any other frequency it shows C1 followed by C2 in brackets.
			for (VoltageData d : g.getVoltageDatas()) {
				sheetRows.add(Arrays.asList(new Cell[] {
						new Cell(1, CommonUtil.formatNumber(d.getU().intValue())),
						new Cell(1, CommonUtil.formatNumber(d.getW().doubleValue())),
						new Cell(1, CommonUtil.formatNumber(d.getI().doubleValue())),
						new Cell(1, CommonUtil.formatNumber(d.getH().doubleValue())),
						new Cell(1, CommonUtil.formatNumber(d.getZ().doubleValue())),
						new Cell(1, CommonUtil.formatNumber(d.getJ().doubleValue())),
						new Cell(2, param.getF().intValue() == 50 ? CommonUtil.formatNumber(d.getC().doubleValue()) : CommonUtil.formatNumber(d.getC1().doubleValue()) + " ( " + CommonUtil.formatNumber(d.getC2().doubleValue()) + " )"),
						new Cell(1,  d.getAx()),
						new Cell(1, CommonUtil.formatNumber(d.getV().doubleValue())) }));
			}
			// 7
			sheetRows.add(Arrays.asList(new Cell[] {
					new Cell(10, "")
			}));
		}// end for
		
		// 判断是否是水冷
		
		if( (param.getN5() != null && param.getN5().intValue() == 1) || param.getType().intValue() == 4) {
			// Reached when N5 is 1 or the parameter type is 4. The S9 row is followed by three
			// rows giving the total water amount and the water path count for differences of 20,
			// 25 and 30 degrees, scaled by 1, 0.8 and 0.67. For example, VV = 10 gives 10, 8 and
			// 6.7.
			sheetRows.add(Arrays.asList(new Cell[] {
					new Cell(3, String.format("S9(铜管管孔面积) =%sMM^2",
							CommonUtil.formatNumber(calc.getS9().doubleValue())))
			}));
			
			sheetRows.add(Arrays.asList(new Cell[] {
					new Cell(3, String.format("V(冷却水总量) =%s立方米/时",
							CommonUtil.formatNumber(calc.getVV().doubleValue()))),
					new Cell(3, String.format("水温差20度时，S8(水路数) =%s",
							CommonUtil.formatNumber(calc.getS8().doubleValue()))),
			}));
			sheetRows.add(Arrays.asList(new Cell[] {
					new Cell(3, String.format("V(冷却水总量) =%s立方米/时",
							CommonUtil.formatNumber(calc.getVV().doubleValue() * 0.8))),
					new Cell(3, String.format("水温差25度时，S8(水路数) =%s",
							CommonUtil.formatNumber(calc.getS8().doubleValue() * 0.8))),
			}));
			
			sheetRows.add(Arrays.asList(new Cell[] {
					new Cell(3, String.format("V(冷却水总量) =%s立方米/时",
							CommonUtil.formatNumber(calc.getVV().doubleValue() * 0.67))),
					new Cell(3, String.format("水温差30度时，S8(水路数) =%s",
							CommonUtil.formatNumber(calc.getS8().doubleValue() * 0.67))),
			}));
			
			// The lead-wire row is added only for types other than 4 when L1 is set and at least
			// 40. Its spans of 1, 2, 4, 2 and 1 fill all ten columns.
			if (param.getType().intValue() != 4) {
				if(param.getL1()!=null && param.getL1().intValue() >= 40) {
					sheetRows.add(Arrays.asList(new Cell[] {
							new Cell(1, String.format("B7 =%sCM",
									CommonUtil.formatNumber(calc.getB7().doubleValue()))),
							new Cell(2, String.format("X0(引线感抗) =%s欧姆",
									CommonUtil.formatNumber(calc.getX0().doubleValue()))),
							new Cell(4, String.format("W0(由于引出线分布电感影响，而需要减少的匝数) =%s匝",
									CommonUtil.formatNumber(calc.getW0().intValue()))),
							new Cell(2, String.format("W(X)-W0 =%s匝",
									CommonUtil.formatNumber(calc.getWX().doubleValue()))),
							new Cell(1, String.format("H =%sMM",
									CommonUtil.formatNumber(calc.getZH().doubleValue()))),
					}));
				}
			}

		}

		// 数据行加上两行标题
		return sheetRows.size() + 2;
	}

	/**
	 * Relies on the running column being 0 and the cell list being empty, as endGroup leaves them,
	 * and on setGroupIndex having set row j. The list returned is the shared one from the base
	 * class.
	 */
	@Override
	public List<WritableCell> getCellsAt(int index, int j) {
		// 第1行
		switch (j) {
		case 0: {
			addText("感应加热用感应器及系统设计软件计算结果");
			break;
		}
		case 1: {
			String subtitle = "";
			// Project types outside 1 to 5 leave the subtitle empty.
			switch(project.getType()){
			case 1:
				subtitle = "EII1碳钢园柱形坯料透热用感应器的计算(760〜1400度)";
				break;
			case 2:
				subtitle = "EII2非磁性园柱形坯料透热用感应器的计算";
				break;
			case 3:
				subtitle = "EII5碳钢扁坯料透热用感应器的计算";
				break;
			case 4:
				subtitle = "EII4碳钢园柱形坯料步进式透热用感应器的计算(50------760度)";
				break;
			case 5:
				subtitle = "EII5碳钢扁坯料透热用感应器的计算(760-----1400度)";
				break;
			}
			addText(subtitle);
			break;
		}
		default: {
			// Row j maps to sheetRows entry j - 2, so getRowCount must have filled sheetRows
			// first. A j past its size throws IndexOutOfBoundsException.
			List<Cell> cells = sheetRows.get(j - 2);
			int cellCount = cells.size();
			int col = 0;
			for (int i = 0; i < cellCount; i++) {
				Cell cell = cells.get(i);
				// Cells with a span of one need no merge. For the first data row, with spans 4, 3
				// and 3, this merges columns 0–3, 4–6 and 7–9 of row j, and the texts land at
				// columns 0, 4 and 7.
				if (cell.getSpan() > 1) {
					try {
						mergeCells(index, col, j, col + cell.getSpan() - 1,
								j);
					} catch (WriteException e) {
						e.printStackTrace();
					}
				}

				// After endGroup the running column is 0, which equals col for the first cell. Later cells
				// need addTextAt so that they skip the columns merged before them.
				if (i == 0) {
					addText(cell.getText());
				} else {
					addTextAt(col, cell.getText());
				}

				// col counts covered columns, unlike the running column in the base class, which
				// grows by one per cell.
				col += cell.getSpan();
			}
			break;
		}
		}

		return getCells();
	}

	/**
	 * One report cell, holding its text and how many adjacent columns it covers. A span above 1
	 * becomes a merged range in getCellsAt.
	 */
	public class Cell {
		private int		span	= 1;
		private String	text;

		public Cell(int span, String text) {
			this.span = span;
			this.text = text;
		}

		public int getSpan() {
			return span;
		}

		public String getText() {
			return text;
		}
	}

	
	@Override
	public int getSheetCount() {
		// Only index 0 is written, so sheetRows and all merges belong to that one sheet.
		return 1;
	}

}

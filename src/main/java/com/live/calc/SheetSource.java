/*
 * Callbacks that ReportWriter drives for each sheet: setSheet, getRowCount, then setGroupIndex,
 * getCellsAt and endGroup for each row, then finishSheet; finish runs once after all sheets.
 */
package com.live.calc;

import jxl.write.WritableCell;
import jxl.write.WritableSheet;

import java.util.List;

public interface SheetSource {
	public  String getTitle() ;
	public  int getSheetCount();
	public  String getSheetName(int index);
	public  void endGroup(int index, int j) ;
	public  List<WritableCell> getCellsAt(int i, int j);
	public  void finishSheet(int i, WritableSheet sheet) ;
	public void setGroupIndex(int i, int j) ;
	public  void setSheet(int i, WritableSheet sheet) ;
	public  void finish();
	public  int getRowCount(int i);
}

package com.live.calc;

import a.e.g;
import a.e.l;

import java.util.List;

/**
 * Row source for ReportWriter; getRowCount is called once per sheet, after setSheet.
 */
public interface SheetSource {
	public  String getTitle() ;
	public  int getSheetCount();
	public  String getSheetName(int index);
	public  void endGroup(int index, int j) ;
	public  List<g> getCellsAt(int i, int j);
	public  void finishSheet(int i, l sheet) ;
	public void setGroupIndex(int i, int j) ;
	public  void setSheet(int i, l sheet) ;
	public  void finish();
	public  int getRowCount(int i);
}

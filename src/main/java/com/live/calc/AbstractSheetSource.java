package com.live.calc;

import a.e.a.bu;
import a.e.d;
import a.e.g;
import a.e.i;
import a.e.l;
import a.e.n;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects one row's cells at a time; endGroup clears them and resets the running position.
 */
abstract class AbstractSheetSource implements SheetSource{
	private List<g>			cells;
	private String			title;
	private Map<Integer, l>	sheets;
	private int rowIndex = 0;
	private int groupIndex = 0;

	public AbstractSheetSource(String title) {
		this.title = title;
		this.cells = new ArrayList<g>();
		sheets = new HashMap<Integer, l>();
	}

	@Override
	public String getTitle() {
		return title;
	}

	public l getSheet(int index) {
		return sheets.get(index);
	}

	@Override
	public void setSheet(int index, l sheet) {
		sheets.put(index, sheet);

	}

	@Override
	public void setGroupIndex(int index, int group) {
		groupIndex = group;
	}

	@Override
	public void finish() {
	}


	@Override
	public void endGroup(int index, int j) {
		rowIndex = 0;
		cells.clear();
	}

	@Override
	public void finishSheet(int index, l sheet) {
		
	}
	public g addText(String text) {
		return addStyledText(text, null);
	}

	public g addStyledText(String text, i style) {
		// rowIndex is the first coordinate and grows by one per added cell; groupIndex, the row j,
		// is the second.
		return addCell(new d(rowIndex, groupIndex, text), style);
	}

	public g addCell(g cell, i style) {
		if (style != null)
			cell.a(style);
		cells.add(cell);
		rowIndex++;

		return cell;
	}

	
	public g addTextAt(int rowIndex, String text) {
		// Takes the given first coordinate but still advances rowIndex through addCell.
		return addCell(new d(rowIndex, groupIndex, text), null);
	}

	public List<g> getCells() {
		return cells;
	}

	/**
	 * Merges the given cell range on the sheet with the given index.
	 */
	public a.i mergeCells(Integer sheetIndex, int col1, int row1, int col2,
			int row2) throws bu, n {

		// Null if setSheet has not stored this index yet, so the next call would throw.
		a.e.l sheet = getSheet(sheetIndex);

		a.i r = sheet.a(col1, row1, col2, row2);
		return r;
	}
}

/*
 * Base for sheet sources that build one row at a time. Each added cell becomes a Label at the
 * running column and at the row last passed to setGroupIndex, and is kept in a list that endGroup
 * empties. Sheets are stored by index through setSheet so that later merges can find them.
 */
package com.live.calc;

import jxl.Range;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class AbstractSheetSource implements SheetSource{
	private List<WritableCell>			cells;
	private String			title;
	private Map<Integer, WritableSheet>	sheets;
	private int column = 0;
	private int row = 0;

	public AbstractSheetSource(String title) {
		this.title = title;
		this.cells = new ArrayList<WritableCell>();
		sheets = new HashMap<Integer, WritableSheet>();
	}

	@Override
	public String getTitle() {
		return title;
	}

	public WritableSheet getSheet(int index) {
		return sheets.get(index);
	}

	@Override
	public void setSheet(int index, WritableSheet sheet) {
		sheets.put(index, sheet);

	}

	@Override
	public void setGroupIndex(int index, int row) {
		// Only the row is kept and the sheet index is ignored, so all sheets share one current
		// row.
		this.row = row;
	}

	@Override
	public void finish() {
	}


	@Override
	public void endGroup(int index, int j) {
		// Resets for the next row. getCells returns this same list, so its cells must be added to
		// the sheet before this runs.
		column = 0;
		cells.clear();
	}

	@Override
	public void finishSheet(int index, WritableSheet sheet) {
		
	}
	public WritableCell addText(String text) {
		return addStyledText(text, null);
	}

	public WritableCell addStyledText(String text, WritableCellFormat style) {
		// column grows by one per added cell; row is the row j.
		return addCell(new Label(column, row, text), style);
	}

	public WritableCell addCell(WritableCell cell, WritableCellFormat style) {
		if (style != null)
			cell.setCellFormat(style);
		cells.add(cell);
		column++;

		return cell;
	}

	
	public WritableCell addTextAt(int column, String text) {
		// Takes the given column but still advances the running column through addCell.
		return addCell(new Label(column, row, text), null);
	}

	public List<WritableCell> getCells() {
		return cells;
	}

	/**
	 * Merges the given cell range on the sheet with the given index.
	 */
	public Range mergeCells(Integer sheetIndex, int col1, int row1, int col2,
			int row2) throws RowsExceededException, WriteException {

		// The sheet for this index must have been set through setSheet first, or getSheet yields
		// null here.
		WritableSheet sheet = getSheet(sheetIndex);

		return sheet.mergeCells(col1, row1, col2, row2);
	}
}

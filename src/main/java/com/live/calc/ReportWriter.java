/*
 * Writes a workbook file named by the source's title. It asks the source for each sheet's name,
 * row count and per-row cells, and adds those cells to the sheet before saving and closing the
 * file.
 */
package com.live.calc;

import jxl.Workbook;
import jxl.write.WritableCell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ReportWriter {
	private SheetSource	source;
	private WritableWorkbook	workbook	= null;

	private ReportWriter(SheetSource source) {
		this.source = source;
	}

	public static ReportWriter create(SheetSource source) {
		return new ReportWriter(source);
	}

	public File write() throws IOException, RowsExceededException, WriteException {
		File file = new File(source.getTitle());

		workbook = Workbook.createWorkbook(file);

		for (int i = 0; i < source.getSheetCount(); i++) {

			String name = source.getSheetName(i);
			WritableSheet sheet = workbook.createSheet(name, i);
			// The sheet is handed over before getRowCount because a source may merge cells on it
			// while counting rows.
			source.setSheet(i, sheet);

			int rows = source.getRowCount(i);
			for (int j = 0; j < rows; j++) {
				source.setGroupIndex(i, j);
				List<WritableCell> cells = source.getCellsAt(i, j);
				if (cells != null) {
					int size = cells.size();
					for (int k = 0; k < size; k++) {
						sheet.addCell(cells.get(k));
					}
				}
				// endGroup runs only after the row's cells are added, since a source may reuse and
				// clear the same list.
				source.endGroup(i, j);
			}

			source.finishSheet(i, sheet);
		}

		source.finish();

		workbook.write();
		workbook.close();

		return file;
	}

}

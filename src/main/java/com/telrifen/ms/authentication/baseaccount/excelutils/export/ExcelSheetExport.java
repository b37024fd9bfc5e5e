/*
 * Writes one sheet of an export. The subclass fills the header cells and supplies the data list.
 * It also turns each item into a list of cells. Rows are written in order, starting with the
 * header at row 0. Each cell's style comes from a cache keyed by its style options, so equal
 * options reuse one CellStyle in the shared workbook.
 */
package com.telrifen.ms.authentication.baseaccount.excelutils.export;

import com.telrifen.ms.authentication.baseaccount.excelutils.ExcelCell;
import com.telrifen.ms.authentication.baseaccount.excelutils.ExcelExportSXSSF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * 导出一个 sheet：第一行为表头，之后每条数据一行
 */
public abstract class ExcelSheetExport<T> {

    private final String sheetName;
    private final ExcelExportSXSSF excelExportSXSSF;
    //相同样式只创建一次，工作簿的样式数量有上限
    private final Map<List<Object>, CellStyle> styleCache = new HashMap<>();

    public ExcelSheetExport(String sheetName, ExcelExportSXSSF excelExportSXSSF) {
        this.sheetName = sheetName;
        this.excelExportSXSSF = excelExportSXSSF;
    }

    public abstract void setTitle(List<ExcelCell> row);

    public abstract List<T> getDataList();

    public abstract void buildData(T data, List<ExcelCell> row);

    /**
     * Creates the sheet in the shared workbook. A sheet name already used in the workbook makes
     * createSheet fail, so each ExcelSheetExport needs a distinct name.
     */
    public void export() {
        Sheet sheet = excelExportSXSSF.getWorkbook().createSheet(sheetName);
        List<ExcelCell> title = new ArrayList<>();
        setTitle(title);
        int rowIndex = 0;
        // The header is always row 0, so the first data item lands in row 1 and n items end at row
        // n.
        writeRow(sheet, rowIndex++, title);
        for (T data : getDataList()) {
            List<ExcelCell> row = new ArrayList<>();
            buildData(data, row);
            writeRow(sheet, rowIndex++, row);
        }
    }

    private void writeRow(Sheet sheet, int rowIndex, List<ExcelCell> cells) {
        Row row = sheet.createRow(rowIndex);
        for (int i = 0; i < cells.size(); i++) {
            ExcelCell excelCell = cells.get(i);
            // Cells are placed by list position, so the i-th ExcelCell of the header and of each
            // data row share column i.
            Cell cell = row.createCell(i);
            Object value = excelCell.getValue();
            // A Number becomes a numeric cell: an Integer 5 is stored as 5.0 and shows as 5 unless
            // dataFormat says otherwise.
            if (value instanceof Number) {
                cell.setCellValue(((Number) value).doubleValue());
            } else if (value != null) {
                cell.setCellValue(value.toString());
            }
            cell.setCellStyle(getCellStyle(excelCell));
            if (excelCell.getColumnWidth() != null) {
                // The sheet width unit is 1/256 of a character, so a columnWidth of 20 sets 5120.
                sheet.setColumnWidth(i, excelCell.getColumnWidth() * 256);
            }
            if (excelCell.getRowHeight() != null) {
                row.setHeightInPoints(excelCell.getRowHeight());
            }
        }
    }

    private CellStyle getCellStyle(ExcelCell excelCell) {
        // Width and height are left out of the key because they size the column and row, not the
        // style. Arrays.asList compares each item with equals and allows nulls.
        List<Object> key = Arrays.asList(excelCell.getFont(), excelCell.getBackgroundColor(), excelCell.getBorder(),
                excelCell.getHorizontalAlignment(), excelCell.getVerticalAlignment(), excelCell.getDataFormat(),
                excelCell.isWrapText(), excelCell.getStyleFunction());
        CellStyle cellStyle = styleCache.get(key);
        if (cellStyle == null) {
            cellStyle = createCellStyle(excelCell);
            styleCache.put(key, cellStyle);
        }
        return cellStyle;
    }

    /**
     * Called only on a cache miss, so each distinct option combination creates one workbook style.
     */
    private CellStyle createCellStyle(ExcelCell excelCell) {
        Workbook workbook = excelExportSXSSF.getWorkbook();
        CellStyle cellStyle = workbook.createCellStyle();
        if (excelCell.getFont() != null) {
            cellStyle.setFont(excelCell.getFont());
        }
        if (excelCell.getBackgroundColor() != null) {
            // A background needs the SOLID_FOREGROUND pattern as well, or the fill colour does not
            // show.
            cellStyle.setFillForegroundColor(excelCell.getBackgroundColor());
            cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        }
        if (excelCell.getBorder() != null) {
            // One border style is applied to all four sides.
            cellStyle.setBorderTop(excelCell.getBorder());
            cellStyle.setBorderBottom(excelCell.getBorder());
            cellStyle.setBorderLeft(excelCell.getBorder());
            cellStyle.setBorderRight(excelCell.getBorder());
        }
        if (excelCell.getHorizontalAlignment() != null) {
            cellStyle.setAlignment(excelCell.getHorizontalAlignment());
        }
        if (excelCell.getVerticalAlignment() != null) {
            cellStyle.setVerticalAlignment(excelCell.getVerticalAlignment());
        }
        if (excelCell.getDataFormat() != null) {
            // getFormat returns the index of an existing format string or registers a new one, so
            // "0.00" on many cells maps to one index.
            cellStyle.setDataFormat(workbook.createDataFormat().getFormat(excelCell.getDataFormat()));
        }
        cellStyle.setWrapText(excelCell.isWrapText());
        if (excelCell.getStyleFunction() != null) {
            excelCell.getStyleFunction().accept(cellStyle);
        }
        return cellStyle;
    }
}

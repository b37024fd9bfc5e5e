/*
 * Holds the one streaming SXSSFWorkbook of an export, so that sheet writers and font creation
 * share it. ExcelExport disposes of it when done.
 */
package com.telrifen.ms.authentication.baseaccount.excelutils;

import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * 导出用的 SXSSF 工作簿，数据行超出内存窗口后写入临时文件
 */
public class ExcelExportSXSSF {

    private final SXSSFWorkbook workbook = new SXSSFWorkbook();

    public SXSSFWorkbook getWorkbook() {
        return workbook;
    }

    public Font createFont() {
        return workbook.createFont();
    }
}

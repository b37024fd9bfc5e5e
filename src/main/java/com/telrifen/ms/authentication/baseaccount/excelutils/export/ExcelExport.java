/*
 * Builds an xlsx in memory and streams it to the client as an attachment. The subclass first
 * prepares shared objects in buildCache, then fills the sheet list. Each sheet is exported in list
 * order before the headers and the workbook are written to the response.
 */
package com.telrifen.ms.authentication.baseaccount.excelutils.export;

import com.telrifen.ms.authentication.baseaccount.excelutils.ExcelExportSXSSF;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Excel 导出：子类提供各 sheet，download 生成 xlsx 并作为附件写入响应
 */
public abstract class ExcelExport {

    public abstract void setSheetList(ExcelExportSXSSF excelExportSXSSF, List<ExcelSheetExport> sheetList);

    //在生成 sheet 前准备数据，如共用的字体、样式
    public abstract void buildCache(ExcelExportSXSSF excelExportSXSSF);

    /**
     * The response headers are set only after every sheet has been built, so a failure while
     * exporting leaves the response untouched.
     */
    public void download(String fileName, HttpServletResponse response, HttpServletRequest request) throws IOException {
        ExcelExportSXSSF excelExportSXSSF = new ExcelExportSXSSF();
        try {
            // Runs before setSheetList so that sheets can use the fonts or styles prepared here.
            buildCache(excelExportSXSSF);
            List<ExcelSheetExport> sheetList = new ArrayList<>();
            setSheetList(excelExportSXSSF, sheetList);
            for (ExcelSheetExport sheetExport : sheetList) {
                sheetExport.export();
            }
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            // The name is URL-encoded as UTF-8, so "账户" is sent as "%E8%B4%A6%E6%88%B7.xlsx".
            response.setHeader("Content-Disposition",
                    "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8") + ".xlsx");
            excelExportSXSSF.getWorkbook().write(response.getOutputStream());
        } finally {
            //删除 SXSSF 的临时文件
            excelExportSXSSF.getWorkbook().dispose();
        }
    }
}

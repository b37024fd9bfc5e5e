/*
 * Reads accounts from the first sheet of an uploaded Excel file, in the same column layout as the
 * account export. It skips the header row and blank rows, then reads each cell as its displayed,
 * trimmed text. The state texts 启用 and 禁用 are mapped to the account state constants. The result is
 * passed to AccountServiceImpl.excelSaveInfo.
 */
package com.telrifen.ms.authentication.baseaccount.util;

import com.telrifen.ms.authentication.baseaccount.service.Account;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * 账户 Excel 导入，格式与账户导出一致
 */
public class ExcelTempletExport {

    /**
     * 读取第一个 sheet，第一行为表头：序号, 显示名, 登录名, 手机号, 邮箱, 账户状态, 账号名（必填）
     * @param inputStream Excel 文件流，不是 Excel 时抛出异常
     * @return 每个非空行一个账户
     */
    public static List<Account> importExcel(InputStream inputStream) throws Exception {
        List<Account> accountList = new ArrayList<>();
        //按单元格显示的文本读取，手机号等数字不会变成科学计数法
        DataFormatter formatter = new DataFormatter();
        // WorkbookFactory detects xls or xlsx from the stream, and the try-with-resources closes
        // the workbook after reading.
        try (Workbook workbook = WorkbookFactory.create(inputStream)) {
            Sheet sheet = workbook.getSheetAt(0);
            // Starts at 1 to skip the header. getLastRowNum is inclusive, so a header plus three
            // rows loops for i = 1, 2 and 3.
            for (int i = 1; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                // Rows that are missing or whose cells all show empty text are skipped, so stray
                // formatting does not create empty accounts.
                if (row == null || isBlank(row, formatter)) {
                    continue;
                }
                Account account = new Account();
                // Column 0 (the serial number) is never read.
                account.setDisplayName(getValue(row, 1, formatter));
                account.setAccountName(getValue(row, 2, formatter));
                account.setPhone(getValue(row, 3, formatter));
                account.setEmail(getValue(row, 4, formatter));
                String accountState = getValue(row, 5, formatter);
                // Any other state text leaves the state null, and addAccount then saves the
                // account as enabled.
                if ("启用".equals(accountState)) {
                    account.setAccountState(Account.ACCOUNT_STATE_ENABLED);
                } else if ("禁用".equals(accountState)) {
                    account.setAccountState(Account.ACCOUNT_STATE_DISABLED);
                }
                account.setRelationName(getValue(row, 6, formatter));
                accountList.add(account);
            }
        }
        return accountList;
    }

    private static String getValue(Row row, int column, DataFormatter formatter) {
        // A missing cell gives null from getCell, which DataFormatter formats as an empty string,
        // so absent columns read as "".
        return formatter.formatCellValue(row.getCell(column)).trim();
    }

    private static boolean isBlank(Row row, DataFormatter formatter) {
        for (Cell cell : row) {
            if (!formatter.formatCellValue(cell).trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Describes one cell to export: its value and its style options. ExcelSheetExport reads these
 * getters to write the value and to build, or reuse from its cache, a CellStyle. It also uses the
 * width and height to size the cell's column and row. Nullable style options are left unset, while
 * wrapText is always applied.
 */
package com.telrifen.ms.authentication.baseaccount.excelutils;

import java.util.function.Consumer;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;

/**
 * 单元格描述：值及其样式，为 null 的样式项不设置
 */
public class ExcelCell {

    /**
     * Numbers are written as numeric cells via doubleValue, any other non-null value via toString,
     * and null leaves the cell empty.
     */
    private final Object value;
    /**
     * Part of the style cache key, so cells that pass the same Font share one CellStyle.
     */
    private final Font font;
    //背景色，IndexedColors 的 index
    private final Short backgroundColor;
    private final BorderStyle border;
    private final HorizontalAlignment horizontalAlignment;
    private final VerticalAlignment verticalAlignment;
    //数据格式，如 "0.00"、"yyyy-MM-dd"
    private final String dataFormat;
    /**
     * A primitive, so unlike the nullable options it is written into every style, false included.
     */
    private final boolean wrapText;
    //列宽（字符数）
    private final Integer columnWidth;
    //行高（磅）
    private final Short rowHeight;
    //最后对样式做的额外设置
    private final Consumer<CellStyle> styleFunction;

    /**
     * Same as the full constructor with no extra style function.
     */
    public ExcelCell(Object value, Font font, Short backgroundColor, BorderStyle border,
                     HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment,
                     String dataFormat, boolean wrapText, Integer columnWidth, Short rowHeight) {
        this(value, font, backgroundColor, border, horizontalAlignment, verticalAlignment,
                dataFormat, wrapText, columnWidth, rowHeight, null);
    }

    public ExcelCell(Object value, Font font, Short backgroundColor, BorderStyle border,
                     HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment,
                     String dataFormat, boolean wrapText, Integer columnWidth, Short rowHeight,
                     Consumer<CellStyle> styleFunction) {
        this.value = value;
        this.font = font;
        this.backgroundColor = backgroundColor;
        this.border = border;
        this.horizontalAlignment = horizontalAlignment;
        this.verticalAlignment = verticalAlignment;
        this.dataFormat = dataFormat;
        this.wrapText = wrapText;
        this.columnWidth = columnWidth;
        this.rowHeight = rowHeight;
        this.styleFunction = styleFunction;
    }

    public Object getValue() {
        return value;
    }

    public Font getFont() {
        return font;
    }

    public Short getBackgroundColor() {
        return backgroundColor;
    }

    public BorderStyle getBorder() {
        return border;
    }

    public HorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public VerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public boolean isWrapText() {
        return wrapText;
    }

    public Integer getColumnWidth() {
        return columnWidth;
    }

    public Short getRowHeight() {
        return rowHeight;
    }

    public Consumer<CellStyle> getStyleFunction() {
        return styleFunction;
    }
}

/*
 * Produces HTML table markup for the hooks of CSSTableRenderer: the table, rows, header and data
 * cells and column widths become tags, and the CSS text built by the superclass is wrapped in a
 * style attribute through getStyle. Body start and end return empty strings, so rows sit directly
 * inside the table element.
 */
package com.nortatix.graphics.chart;

import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;

/**
 * Table renderer that produces HTML table markup with CSS style attributes.
 */
public class HTMLTableRenderer extends CSSTableRenderer {

    /**
     * Null or empty text becomes a non-breaking space entity so the cell is not empty; other text
     * is returned unchanged.
     */
    protected String characters(String text) {
        if (text == null || text.length() == 0) {
            text = "&nbsp;";
        }
        return text;
    }

    /**
     * Width in pixels is totalWidth times relativeWidth, so 400 and 0.25 give width="100.0"; a
     * millimetre style is added only when a resolution is given, and a null totalWidth yields no
     * col element.
     */
    protected String column(int number, Number totalWidth, float relativeWidth, Number resolution) {
        String ret = "";
        if (totalWidth != null) {
            float widthPx = totalWidth.floatValue() * relativeWidth;
            float widthMM = AbstractChart.getSizeInMillimeters(widthPx, resolution);
            String tableWidth = resolution != null ? getStyle(getProperty("width", widthMM + "mm")) : "";
            ret = "<col width=\"" + widthPx + "\"" + tableWidth + "/>\n";
        }
        return ret;
    }

    protected String endBody() {
        return "";
    }

    protected String endDataCell() {
        return "</td>\n";
    }

    protected String endHeaderCell() {
        return "</th>\n";
    }

    protected String endRow() {
        return "</tr>\n";
    }

    protected String endTable() {
        return "</table>\n";
    }

    protected String startBody() {
        return "";
    }

    protected String startDataCell(Paint cellColor, Paint cellPaint, Font cellFont, int cellAlign,
                                   Number cellGap, Paint color1, Stroke stroke1, boolean primaryHorizontal,
                                   boolean primaryBottomOrRight, Paint color2, Stroke stroke2,
                                   boolean secondaryHorizontal, boolean secondaryBottomOrRight) {
        String style = getCSSStyle(cellColor, cellPaint, cellFont, cellAlign, cellGap, color1, stroke1, primaryHorizontal, primaryBottomOrRight, color2, stroke2, secondaryHorizontal, secondaryBottomOrRight);
        return "<td " + style + ">";
    }

    protected String startHeaderCell(int horizontalSpan, int verticalSpan, Paint tableColor, Paint tablePaint,
                                     Font tableFont, int tableAlign, Number tableGap, Paint color1, Stroke stroke1, boolean primaryHorizontal,
                                     boolean primaryBottomOrRight, Paint color2, Stroke stroke2, boolean secondaryHorizontal,
                                     boolean secondaryBottomOrRight) {
        // Spans are written only when above 1, so a horizontal span of 3 adds colspan="3" and a
        // span of 1 adds nothing.
        String colspan = horizontalSpan > 1 ? (" colspan=\"" + horizontalSpan + "\"") : "";
        String rowspan = verticalSpan > 1 ? (" rowspan=\"" + verticalSpan + "\"") : "";
        String style = getCSSStyle(tableColor, tablePaint, tableFont, tableAlign, tableGap, color1, stroke1, primaryHorizontal, primaryBottomOrRight, color2, stroke2, secondaryHorizontal, secondaryBottomOrRight);
        return "<th" + colspan + rowspan + " " + style + ">";
    }

    protected String startRow() {
        return "<tr>";
    }

    protected String startTable(Paint color, Paint paint, Stroke stroke) {
        // cellspacing 0 removes the gaps between cells; the border comes from getCSSBorder inside
        // a style attribute.
        return "<table class=\"davisorchart\" cellspacing=\"0\"" + getStyle(getCSSBorder(color, paint,
                stroke)) + ">\n";
    }

    protected String getCSSStyle(Paint color, Paint paint, Font font, int hAlign, Number gap, Paint color1,
                                 Stroke stroke1, boolean hCell, boolean bottomOrRight, Paint color2, Stroke stroke2, boolean hCell2, boolean bottomOrRight2) {
        // Wraps the superclass CSS text in a style attribute with a leading space, ready to append
        // inside a tag.
        return getStyle(super.getCSSStyle(color, paint, font, hAlign, gap, color1, stroke1, hCell, bottomOrRight,
                color2, stroke2, hCell2, bottomOrRight2));
    }

    protected String getProperty(String name, String value) {
        // Formats one CSS declaration, such as width:10.0mm; so that declarations can be
        // concatenated.
        return name + ":" + value + ";";
    }

    protected String getStyle(String style) {
        // Empty input is returned as is, so no empty style attribute is written.
        if (style.length() > 0) {
            style = " style=\"" + style + "\"";
        }
        return style;
    }

}

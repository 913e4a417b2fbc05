package com.nortatix.graphics.chart;

import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;

/**
 * This class formats a tabular representation of the data.
 */

public class FOTableRenderer extends CSSTableRenderer {
  /**
   * This fallback total width is used when none is given, in the same unit as the width argument.
   */
  public static final float DEFAULTTABLEWIDTH = 100f;

  /**
   * The default constructor.
   */
  public FOTableRenderer() {}

  /**
   * Translates the characters of a cell.<p>
   *
   * Adjusts content to prevent interpretation by SAX parsing.
   *
   * @param   characters  characters value as a string
   * @return translated characters as a string
   */
  protected String characters(String characters) {
    if (null == characters) {
      characters = "";
    }
    // Null becomes empty, so subclasses and the output never see the word null.
    return characters;
  }

  /**
   * Formats the FO Table Column block within the table.<p>
   *
   * Adjusts content to prevent interpretation by SAX parsing.
   *
   * @param   number  number of column being defined
   * @param   width   total width of table
   * @param   per     percentage of width used by column
   * @param   dots    dots per inch resolution
   * @return data formatted as a string
   */
  protected String column(
    int    number,
    Number width,
    float  per,
    Number dots
  ) {
    // Assume a default total width if none given
    float tableWidthPx = DEFAULTTABLEWIDTH;
    if (null != width) {
      tableWidthPx = width.floatValue();
    }
    // per is used as a fraction of the whole width. For example, width 600 and per 0.25 give 150
    // before the conversion to millimetres with dots.
    float columnWidthPx = tableWidthPx * per;
    float columnWidthMm = AbstractChart.getSizeInMillimeters(columnWidthPx, dots);
    // column-number is 1-based, so column 0 is written as 1.
    return "<fo:table-column"
      + getProperty("column-number", "" + (number + 1))
      + getProperty(
        "column-width", columnWidthMm + "mm")
      + "/>\n";
  }

  /**
   * Formats the end of the body FO template block within the table.<p>
   *
   * Adjusts content to prevent interpretation by SAX parsing.
   *
   * @return data formatted as a string
   */
  protected String endBody() {
    return "</fo:table-body>\n";
  }

  /**
   * Formats the end of a data cell FO template block within the table.<p>
   *
   * Adjusts content to prevent interpretation by SAX parsing.
   *
   * @return data formatted as a string
   */
  protected String endDataCell() {
    return "</fo:block>\n</fo:table-cell>\n";
  }

  /**
   * Formats the end of an header cell FO template block within the table.<p>
   *
   * Adjusts content to prevent interpretation by SAX parsing.
   *
   * @return data formatted as a string
   */
  protected String endHeaderCell() {
    return "</fo:block>\n</fo:table-cell>\n";
  }

  /**
   * Formats the end of a row FO template block within the table.<p>
   *
   * Adjusts content to prevent interpretation by SAX parsing.
   *
   * @return data formatted as a string
   */
  protected String endRow() {
    return "</fo:table-row>\n";
  }

  /**
   * Formats the end of the FO template block in the table.<p>
   *
   * Adjusts content to prevent interpretation by SAX parsing.
   *
   * @return data formatted as a string
   */
  protected String endTable() {
    return "</fo:table>\n";
  }

  /**
   * Formats the start of the body FO template block within the table.<p>
   *
   * Adjusts content to prevent interpretation by SAX parsing.
   *
   * @return data formatted as a string
   */
  protected String startBody() {
    return "<fo:table-body>";
  }

  /**
   * Formats the start of a data cell FO template block within the table.<p>
   *
   * Adjusts content to prevent interpretation by SAX parsing.
   *
   */
  protected String startDataCell(
    Paint     fillPaint,
    Paint     textPaint,
    Font      font,
    int       alignment,
    Number    padding,
    Paint     topBorderPaint,
    Stroke    topBorderStroke,
    boolean   drawTopBorder,
    boolean   isLastRow,
    Paint     leftBorderPaint,
    Stroke    leftBorderStroke,
    boolean   drawLeftBorder,
    boolean   isLastColumn
  ) {
    String styleAttr = getCSSStyle(
      fillPaint,
      textPaint,
      font,
      alignment,
      padding,
      topBorderPaint,
      topBorderStroke,
      drawTopBorder,
      isLastRow,
      leftBorderPaint,
      leftBorderStroke,
      drawLeftBorder,
      isLastColumn
    );
    return "<fo:table-cell " + styleAttr + ">\n<fo:block>";
  }

  /**
   * Formats the start of a header cell FO template block within the table.<p>
   *
   * Adjusts content to prevent interpretation by SAX parsing.
   *
   */
  protected String startHeaderCell(
    int       columns,
    int       rows,
    Paint     fillPaint,
    Paint     textPaint,
    Font      font,
    int       alignment,
    Number    padding,
    Paint     topBorderPaint,
    Stroke    topBorderStroke,
    boolean   drawTopBorder,
    boolean   isLastRow,
    Paint     leftBorderPaint,
    Stroke    leftBorderStroke,
    boolean   drawLeftBorder,
    boolean   isLastColumn
  ) {
    String columnSpanAttr = "";
    // A span is written only for values above 1. A value of 1, 0 or a negative value writes no
    // span attribute.
    if (columns > 1) {
      columnSpanAttr = new StringBuffer().append(
        " number-columns-spanned=\"").append(
        columns).append("\"").toString();
    }
    String rowSpanAttr = "";
    if (rows > 1) {
      rowSpanAttr = new StringBuffer().append(
        " number-rows-spanned=\"").append(rows).append("\"").toString();
    }
    // Header cells without an alignment get alignment 3.
    if (alignment == 0) {
      // Only header cells do this. Data cells pass alignment 0 through unchanged.
      alignment = 3;
    }
    String styleAttr = getCSSStyle(
      fillPaint,
      textPaint,
      font,
      alignment,
      padding,
      topBorderPaint,
      topBorderStroke,
      drawTopBorder,
      isLastRow,
      leftBorderPaint,
      leftBorderStroke,
      drawLeftBorder,
      isLastColumn
    );
    return new StringBuffer().append(
      "<fo:table-cell").append(
      columnSpanAttr).append(
      rowSpanAttr).append(
      " ").append(
      styleAttr).append(
      ">\n<fo:block>").toString();
  }

  /**
   * Formats the start of a row FO template block within the table.<p>
   *
   * Adjusts content to prevent interpretation by SAX parsing.
   *
   * @return data formatted as a string
   */
  protected String startRow() {
    return "<fo:table-row>";
  }

  /**
   * Formats the start of the FO template block in the table.<p>
   *
   * Adjusts content to prevent interpretation by SAX parsing.
   *
   * @return data formatted as a string
   */
  protected String startTable(
    Paint     borderPaint,
    Paint     backgroundPaint,
    Stroke    borderStroke
  ) {
    return "<fo:table"
      + getCSSBorder(
        borderPaint,
        backgroundPaint,
        borderStroke)
      + ">\n";
  }

  /**
   * Returns a formatted FO XML equating to a Name/Value pair.
   */
  protected String getProperty(String name, String value) {
    // The value is inserted as it is, so it must not contain a double quote or markup.
    return new StringBuffer().append(
      " ").append(
      name).append("=\"").append(
      value).append("\"").toString();
  }

}

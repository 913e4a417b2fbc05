package com.nortatix.graphics.chart;

import com.nortatix.data.InvalidDataException;
import com.nortatix.xml.CharacterEntity;

import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;

/**
 * This class formats a tabular representation of the data.
 */

public class FOEmulatorTableRenderer extends FOTableRenderer {

  /**
   * The default constructor.
   */
  public FOEmulatorTableRenderer() {}

  /**
   * Translates the characters of a cell.<p>
   *
   * Adjusts content to prevent interpretation by SAX parsing.
   *
   * @param   characters  characters value as a string
   * @return translated characters as a string
   */

//@ OVERRIDE
  protected String characters(String characters) {
    // The superclass turns a null into an empty string first, so encode never receives null. Every
    // fragment below is encoded the same way, so the FO markup shows as text in an HTML page.
    return CharacterEntity.encode(super.characters(characters));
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

//@ OVERRIDE
  protected String column(int number, Number width, float per, Number dots) {
    return CharacterEntity.encode(super.column(number, width, per, dots));
  }

  /**
   * Formats the end of the body FO template block within the table.<p>
   *
   * Adjusts content to prevent interpretation by SAX parsing.
   *
   * @return data formatted as a string
   */

//@ OVERRIDE
  protected String endBody() {
    return CharacterEntity.encode(super.endBody());
  }

  /**
   * Formats the end of a data cell FO template block within the table.<p>
   *
   * Adjusts content to prevent interpretation by SAX parsing.
   *
   * @return data formatted as a string
   */

//@ OVERRIDE
  protected String endDataCell() {
    return CharacterEntity.encode(super.endDataCell());
  }

  /**
   * Formats the end of an header cell FO template block within the table.<p>
   *
   * Adjusts content to prevent interpretation by SAX parsing.
   *
   * @return data formatted as a string
   */

//@ OVERRIDE
  protected String endHeaderCell() {
    return CharacterEntity.encode(super.endHeaderCell());
  }

  /**
   * Formats the end of a row FO template block within the table.<p>
   *
   * Adjusts content to prevent interpretation by SAX parsing.
   *
   * @return data formatted as a string
   */

//@ OVERRIDE
  protected String endRow() {
    return CharacterEntity.encode(super.endRow());
  }

  /**
   * Formats the end of the FO template block in the table.<p>
   *
   * Adjusts content to prevent interpretation by SAX parsing.
   *
   * @return data formatted as a string
   */

//@ OVERRIDE
  protected String endTable() {
    // The closing pre tag is added after encoding so it stays live HTML. It must stay paired with
    // the one added in startTable.
    return CharacterEntity.encode(super.endTable()) + "</pre>\n";
  }

  /**
   * Formats the start of the body FO template block within the table.<p>
   *
   * Adjusts content to prevent interpretation by SAX parsing.
   *
   * @return data formatted as a string
   */

//@ OVERRIDE
  protected String startBody() {
    return CharacterEntity.encode(super.startBody());
  }

  /**
   * Formats the start of a data cell FO template block within the table.<p>
   *
   * Adjusts content to prevent interpretation by SAX parsing.
   *
   */

//@ OVERRIDE
  protected String startDataCell(Paint color, Paint fillColor, Font font, int alignment, Number lineWidth, Paint topBorderColor, Stroke topBorderStroke, boolean drawTopBorder, boolean isLastRow, Paint leftBorderColor, Stroke leftBorderStroke, boolean drawLeftBorder, boolean isLastColumn) {
    // The arguments are passed on in the same order. The superclass takes the first Paint as the
    // fill and the second as the text paint, whatever they are called here.
    return CharacterEntity.encode(super.startDataCell(color, fillColor, font, alignment, lineWidth, topBorderColor, topBorderStroke, drawTopBorder, isLastRow, leftBorderColor, leftBorderStroke, drawLeftBorder, isLastColumn));
  }

  /**
   * Formats the start of a header cell FO template block within the table.<p>
   *
   * Adjusts content to prevent interpretation by SAX parsing.
   *
   */

//@ OVERRIDE
  protected String startHeaderCell(int columns, int rows, Paint color, Paint fillColor, Font font, int alignment, Number lineWidth, Paint topBorderColor, Stroke topBorderStroke, boolean drawTopBorder, boolean isLastRow, Paint leftBorderColor, Stroke leftBorderStroke, boolean drawLeftBorder, boolean isLastColumn) {
    return CharacterEntity.encode(super.startHeaderCell(columns, rows, color, fillColor, font, alignment, lineWidth, topBorderColor, topBorderStroke, drawTopBorder, isLastRow, leftBorderColor, leftBorderStroke, drawLeftBorder, isLastColumn));
  }

  /**
   * Formats the start of a row FO template block within the table.<p>
   *
   * Adjusts content to prevent interpretation by SAX parsing.
   *
   * @return data formatted as a string
   */

//@ OVERRIDE
  protected String startRow() {
    return CharacterEntity.encode(super.startRow());
  }

  /**
   * Formats the start of the FO template block in the table.<p>
   *
   * Adjusts content to prevent interpretation by SAX parsing.
   *
   * @return data formatted as a string
   */

//@ OVERRIDE
  protected String startTable(Paint itemBorderColor, Paint tableBorderColor, Stroke tableBorderStroke ) {
    // The opening pre tag is added outside the encoding so it stays live HTML.
    return "<pre>" + CharacterEntity.encode(super.startTable(itemBorderColor, tableBorderColor, tableBorderStroke));
  }

  /**
   * Renders the data as a tabular representation of the data,
   * with the FO markup encoded as text.
   *
   * @param   attrs     chart attributes used to guide the rendering
   * @param   data      data to be portrayed
   * @param   chart     destination chart; must be an
   *                    <code>AbstractChart</code>
   * @return            rendered chart
   * @throws InvalidDataException if the destination chart is not
   *                              an <code>AbstractChart</code>
   */

  public Chart renderTableChart(ChartAttributes attrs, ChartData data, Chart chart) throws InvalidDataException
  {
    // The chart type is checked before anything is set or written, so a wrong chart fails without
    // being touched.
    if (!(chart instanceof AbstractChart))
      throw new InvalidDataException("FOEmulatorTableRenderer:renderTableChart:Invalid chart:"+chart);

    ((AbstractChart)chart).setContentType("text/html");
    return super.renderTableChart( attrs, data, chart );
  }

}

/*
 * Shared constants for data sources: metadata keys, default CSV reading options, and attribute
 * name strings with index constants that pick them out of ATTRIBUTES. CSVDataSource implements
 * this interface to use the default characters and the group id prefix key.
 */
package com.nortatix.data.source;

public interface DataSourceConstants {

  /**
   * The string constants in this group are metadata keys and other shared text values.
   */
  public static final String GROUP_ATTRIBUTES = "groupattributes";
  public static final String CHART_COLUMN = "chartcolumn";
  public static final String OBJECT_SOURCE = "objectsource";
  public static final String GROUP_BUFFER_STRING = "groupBufferString";
  public static final String XPATH_EVAL = "xpatheval";
  /**
   * createTuple reads this key from a type's metadata and puts its value in front of the type id
   * before matching it with column ids.
   */
  public static final String GROUP_ID_PREFIX = "groupidprefix";
  public static final String GROUP_DEFAULT_ID_PREFIX = "groupdefaultidprefix";

  public static final String
      DEFAULT_AVERAGE_OUTPUT_COLUMN_NAME = "mov.avg. for ";


  /**
   * Defaults for CSV reading: '#' marks comments, a space separates cells, and a double quote
   * starts and ends quoted text. The int and String forms of each character are kept as separate
   * constants with the same character.
   */
  public static final int DEFAULT_COMMENT_CHAR = '#';
  public static final String DEFAULT_COMMENT_CHAR_STR = "#";
  public static final int DEFAULT_SEPARATOR_CHAR = ' ';
  public static final String DEFAULT_SEPARATOR_CHAR_STR = " ";
  public static final int DEFAULT_QUOTATION_CHAR = '"';

  /**
   * The same string that CSVDataSource uses as the data name of guessed text columns.
   */
  public static final String LABEL_COLUMN = "label";


  public static final int UNSET_RANGE_VALUE = -1;

  // Indexes into ATTRIBUTES.
  public static final int AVERAGE_TYPE = 0;
  /**
   * Each index is the position of its name in ATTRIBUTES; for example ATTRIBUTES[SEPARATOR_CHAR]
   * is "separatorChar" and ATTRIBUTES[URL] is "url".
   */
  public static final int BYCOLUMN = 1;
  public static final int COLUMN = 2;
  public static final int COLUMN_ID = 3;
  public static final int COMMENT_CHAR = 4;
  public static final int DATA_FORMAT = 5;
  public static final int DATA_TYPE = 6;
  public static final int DESCENDING = 7;
  public static final int DRIVER = 8;
  public static final int END_COLUMN = 9;
  public static final int END_ROW = 10;
  public static final int EVAL = 11;
  public static final int FIRST_DATA_ROW = 12;
  public static final int FIRST_ROW_LEGEND = 13;
  public static final int FUNCTION = 14;
  public static final int ID = 15;
  public static final int INCLUDE_NULLS = 16;
  public static final int MAX = 17;
  public static final int MIN = 18;
  public static final int NAME = 19;
  public static final int NAMES_ROW = 20;
  public static final int NULL_MARKER = 21;
  public static final int OBJECT_NAME = 22;
  public static final int PASSWORD = 23;
  public static final int PERCENTAGE = 24;
  public static final int PERIOD = 25;
  public static final int PROPERTY_NAME = 26;
  public static final int QUERY = 27;
  public static final int QUOTATION_CHAR = 28;
  public static final int RANGE = 29;
  public static final int SELECT = 30;
  public static final int SEPARATOR_CHAR = 31;
  public static final int SERIES_IN_ROWS = 32;


  public static final int SOURCE = 33;
  public static final int START_COLUMN = 34;
  public static final int START_ROW = 35;
  public static final int STEP = 36;
  public static final int TYPE = 37;
  public static final int URL = 38;
  public static final int USER_NAME = 39;


  /**
   * Forty names in alphabetical order, in the same order as the index constants, so adding or
   * removing a name means renumbering every later constant.
   */
  public static final String[] ATTRIBUTES = {
      "avgType", "byColumn", "column", "columnID", "commentChar", "dataFormat",
      "dataType", "descending", "driver", "endColumn", "endRow", "eval",
      "firstDataRow", "firstRowLegend", "function", "id", "includeNulls",
      "max", "min", "name", "namesRow", "nullMarker", "objectName", "password",
      "percentage", "period", "propertyName", "query", "quotationChar", "range",
      "select", "separatorChar", "seriesInRows", "source", "startColumn",
      "startRow", "step", "type", "url", "userName"
  };

}

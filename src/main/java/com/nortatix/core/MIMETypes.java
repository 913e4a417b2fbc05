package com.nortatix.core;

/**
  * Commonly used MIME types and supporting naming and indexing data.
  */

public interface MIMETypes
   extends Public {

  /**
   * MIME content type for binary data.
   * ("application/octet-stream") 
   */

  public final static String MIME_OTHER = "application/octet-stream";

  /**
   * MIME content type for Word documents.
   * ("application/msword") 
   */

  public final static String MIME_DOC = "application/msword";

  /**
   * MIME content type for Portable Document Format documents.
   * ("application/pdf") 
   */

  public final static String MIME_PDF = "application/pdf";

  /**
   * MIME content type for Powerpoint documents.
   * ("application/mspowerpoint") 
   */

  public final static String MIME_PPT = "application/mspowerpoint";

  /**
   * MIME content type for XHTML.
   * ("application/xhtml+xml") 
   */

  public final static String MIME_XHTML = "application/xhtml+xml";

  /**
   * MIME content type for Excel worksheets.
   * ("application/msexcel") 
   */

  public final static String MIME_XLS = "application/msexcel";

  /**
   * MIME content type for XML Media Script Expressions.
   * ("application/vnd.nortatix.xmse+xml") 
   */

  public final static String MIME_XMSE = "application/vnd.nortatix.xmse+xml";

  /**
   * MIME content type for XML Media Script Pipes.
   * ("application/vnd.nortatix.xmsp+xml") 
   */

  public final static String MIME_XMSP = "application/vnd.nortatix.xmsp+xml";

  /**
   * MIME content type for XML Media Script Workspaces.
   * ("application/vnd.nortatix.xmsw+xml") 
   */

  public final static String MIME_XMSW = "application/vnd.nortatix.xmsw+xml";

  /**
   * MNE file type code for Word documents.
   * ("doc") 
   */
  
  public final static String FILETYPE_DOC = "doc";

  /**
   * MNE file type code for Portable Document Format documents.
   * ("pdf") 
   */
  
  public final static String FILETYPE_PDF = "pdf";
  
  /**
   * MNE file type code for PowerPoint presentations.
   * ("ppt") 
   */
  
  public final static String FILETYPE_PPT = "ppt";

  /**
   * MNE file type code for XHTML.
   * ("xhtml") 
   */
  
  public final static String FILETYPE_XHTML = "xhtml";
  
  /**
   * MNE file type code for Excel worksheets.
   * ("xls") 
   */
  
  public final static String FILETYPE_XLS = "xls";

  /**
   * MNE file type code for XML Media Script Expressions.
   * ("xmse") 
   */

  public final static String FILETYPE_XMSE = "xmse";

  /**
   * MNE file type code for XML Media Script Pipes.
   * ("xmsp") 
   */

  public final static String FILETYPE_XMSP = "xmsp";
  
  /**
   * MNE file type code for XML Media Script Workspaces.
   * ("xmsw") 
   */

  public final static String FILETYPE_XMSW = "xmsw";

  /**
   * MIME content type for bitmapped graphics.
   * ("image/bmp") 
   */

  public final static String MIME_BMP = "image/bmp";

  /**
   * MIME content type for compressed bitmapped graphics.
   * ("image/gif") 
   */

  public final static String MIME_GIF = "image/gif";

  /**
   * MIME content type for Joint Photographic Experts Group compressed image data.
   * ("image/jpeg") 
   */

  public final static String MIME_JPEG = "image/jpeg";

  /**
   * MIME content type for Portable Network Graphics compressed image data.
   * ("image/png") 
   */

  public final static String MIME_PNG = "image/png";

  /**
   * MIME content type for Portable Network Graphics compressed image data
   * labelled as a variant of Wireless Bitmap format.<br>
   * ("image/vnd.nortatix.wbmp")
   *@see #MIME_WBMP
   */
  
  public final static String MIME_PNG_WBMP = "image/vnd.nortatix.wbmp";

  /**
   * MIME content type for Portable Pixelmap images.
   * ("image/ppm") 
   */

  public final static String MIME_PPM = "image/ppm";

  /**
   * MIME content type for Scalable Vector Graphics image data.
   * ("image/svg+xml") 
   */

  public final static String MIME_SVG = "image/svg+xml";

  /**
   * MIME content type for Wireless Bitmap image data.
   * ("image/vnd.wap.wbmp") 
   */

  public final static String MIME_WBMP = "image/vnd.wap.wbmp";

  /**
   * MNE file type code for Bitmapped graphics.
   * ("bmp") 
   */
  
  public final static String FILETYPE_BMP = "bmp";
  
  /**
   * MNE file type code for Graphics Interchange Format images.
   * ("gif") 
   */
  
  public final static String FILETYPE_GIF = "gif";

  /**
   * MNE file type code for Joint Photographic Experts Group images.
   * ("jpeg") 
   */
  
  public final static String FILETYPE_JPEG = "jpeg";

  /**
   * MNE file type code for Portable PixelMap images.
   * ("ppm") 
   */
  
  public final static String FILETYPE_PPM = "ppm";

  /**
   * MNE file type code for Portable Network Graphics images.
   * ("png") 
   */
  
  public final static String FILETYPE_PNG = "png";

  /**
   * MNE file type code for Portable Network Graphics images labelled as
   * Wireless Bitmap format.
   * ("pngwbmp") 
   *@see #MIME_PNG_WBMP
   */
  
  public final static String FILETYPE_PNG_WBMP = "pngwbmp";

  /**
   * MNE file type code for Scalable Vector Graphics.
   * ("svg") 
   */
  
  public final static String FILETYPE_SVG = "svg";

  /**
   * MNE file type code for Wireless Bitmap format graphics.
   * ("wbmp") 
   */
  
  public final static String FILETYPE_WBMP = "wbmp";

  /**
   * MIME content type for Cascading Style Sheet files.
   * ("text/css") 
   */

  public final static String MIME_CSS = "text/css";

  /**
   * MIME content type for Media Script (JavaScript / ECMAScript) instructions.
   * ("text/ecmascript") 
   */

  public final static String MIME_ECMA = "text/ecmascript";

  /**
   * MIME content type for HyperText Markup Language.
   * ("text/html") 
   */

  public final static String MIME_HTML = "text/html";
  
  /**
   * MIME content type for aliased HyperText Markup Language / Cascading Style
   * Sheets data.
   * ("text/vnd.nortatix.html+css")
   */
  
  public final static String MIME_HTML_CSS = "text/vnd.nortatix.html+css";
  
  /**
   * MIME content type for generic machine-readable text files.
   * ("text/plain") 
   */

  public final static String MIME_TEXT = "text/plain";

  /**
   * MIME content type for XML text files.
   * ("text/xml") 
   */

  public final static String MIME_XML = "text/xml";

  /**
   * MIME content type for XSL Formatting Objects text files.
   * ("text/xsl+xml") 
   */

  public final static String MIME_XSLFO = "text/xsl+xml";

  /**
   * MIME content type for XSL Formatting Objects text files aliased as
   * Cascading Style Sheets data.  See remarks in {@link #MIME_HTML_CSS}.
   * ("text/vnd.nortatix.xsl+xml") 
   */

  public final static String MIME_XSLFO_CSS = "text/vnd.nortatix.xsl+xml";

  /**
   * MNE file type code for Cascading Style Sheets files.
   * ("css") 
   */
  
  public final static String FILETYPE_CSS = "css";

  /**
   * MNE file type code for Media Script (JavaScript / ECMAScript) instructions.
   * ("ecmascript") 
   */

  public final static String FILETYPE_ECMA = "ecmascript";

  /**
   * MNE file type code for HyperText Markup Language.
   * ("html") 
   */
  
  public final static String FILETYPE_HTML = "html";
  
  /**
   * MNE file type code for aliased HyperText Markup Language /
   * Cascading Style Sheet documents.<br>
   * See remarks in MIME_HTML_CSS.
   * ("htmlcss") 
   *@see #MIME_HTML_CSS
   */
  
  public final static String FILETYPE_HTML_CSS = "htmlcss";
  
  /**
   * MNE file type code for generic machine-readable text files.
   * ("txt") 
   */
  
  public final static String FILETYPE_TEXT = "txt";
  
  /**
   * MNE file type code for XML (related) text files.
   * ("xml") 
   */
  
  public final static String FILETYPE_XML = "xml";
  
  /**
   * MNE file type code for XSL Formatting Objects text files.
   * ("xslfo") 
   */

  public final static String FILETYPE_XSLFO = "xslfo";
  
  /**
   * MNE file type code for aliased XSL Formatting Objects / Cascading
   * Style Sheet documents.<br>
   * See remarks in MIME_HTML_CSS.
   * ("xslfocss") 
   *@see #MIME_XSLFO_CSS 
   */

  public final static String FILETYPE_XSLFO_CSS = "xslfocss";


  /**
   * Interface fields are implicitly final. Each MIME_INDEX_ value is its type's position in the
   * MIME_INDEX array, numbered from 0 in array order. Reordering the array without renumbering
   * breaks lookups both ways.
   */
  public static int MIME_INDEX_DOC = 0;

  /**
   * MIME_INDEX.index("text/html") returns 1, and MIME_INDEX.index(1) returns "text/html".
   */
  public static int MIME_INDEX_HTML = 1;

  /**
   * {@link #MIME_HTML_CSS (MIME_HTML_CSS)} index constant
   */

  public static int MIME_INDEX_HTML_CSS = 2;

  /**
   * Lookups are case-sensitive: "application/pdf" gives 3, while "Application/PDF" throws
   * NotFoundException.
   */
  public static int MIME_INDEX_PDF = 3;

  public static int MIME_INDEX_PPT = 4;

  /**
   * This is the only image type indexed. BMP, GIF, JPEG, PNG, PPM and WBMP have no MIME index, so
   * index() throws NotFoundException for them.
   */
  public static int MIME_INDEX_SVG = 5;

  public static int MIME_INDEX_XHTML = 6;

  public static int MIME_INDEX_XLS = 7;

  /**
   * {@link #MIME_XMSE (MIME_XMSE)} index constant
   */

  public static int MIME_INDEX_XMSE = 8;

  /**
   * {@link #MIME_XMSP (MIME_XMSP)} index constant
   */

  public static int MIME_INDEX_XMSP = 9;

  /**
   * {@link #MIME_XMSW (MIME_XMSW)} index constant
   */

  public static int MIME_INDEX_XMSW = 10;

  /**
   * This is the last entry, so valid MIME indices run 0 to 11. MIME_XSLFO_CSS, MIME_CSS,
   * MIME_ECMA, MIME_TEXT, MIME_XML and MIME_OTHER are not indexed.
   */
  public static int MIME_INDEX_XSLFO = 11;


  /**
   * Index of MIME types, indexed by the MIME_INDEX_ constants.<br>
   */

  public final static Index MIME_INDEX = new Index(new String[] {
      MIME_DOC,
      MIME_HTML,
      MIME_HTML_CSS,
      MIME_PDF,
      MIME_PPT,
      MIME_SVG,
      MIME_XHTML,
      MIME_XLS,
      MIME_XMSE,
      MIME_XMSP,
      MIME_XMSW,
      MIME_XSLFO});

  /**
   * FILETYPE_INDEX_ values match MIME_INDEX_ values one for one, so a number names the same format
   * in both. FILETYPE_INDEX.index(MIME_INDEX.index("text/html")) returns "html". Keep both arrays
   * in the same order.
   */
  public static int FILETYPE_INDEX_DOC = 0;

  public static int FILETYPE_INDEX_HTML = 1;

  /**
   * {@link #FILETYPE_HTML_CSS (FILETYPE_HTML_CSS)} index constant
   */

  public static int FILETYPE_INDEX_HTML_CSS = 2;

  /**
   * Index 3 is "pdf" here and "application/pdf" in MIME_INDEX.
   */
  public static int FILETYPE_INDEX_PDF = 3;

  public static int FILETYPE_INDEX_PPT = 4;

  /**
   * "svg" is the only image file type indexed; "gif", "jpeg", "png" and the rest are not.
   */
  public static int FILETYPE_INDEX_SVG = 5;

  public static int FILETYPE_INDEX_XHTML = 6;

  public static int FILETYPE_INDEX_XLS = 7;

  public static int FILETYPE_INDEX_XMSE = 8;

  public static int FILETYPE_INDEX_XMSP = 9;

  public static int FILETYPE_INDEX_XMSW = 10;

  /**
   * This is the last entry, so valid file type indices run 0 to 11. "css", "txt", "xml",
   * "ecmascript" and "xslfocss" are not indexed.
   */
  public static int FILETYPE_INDEX_XSLFO = 11;


  /**
   * Index of MNE file types, indexed by the FILETYPE_INDEX_ constants.<br>
   */

  public final static Index FILETYPE_INDEX = new Index(new String[] {
      FILETYPE_DOC,
      FILETYPE_HTML,
      FILETYPE_HTML_CSS,
      FILETYPE_PDF,
      FILETYPE_PPT,
      FILETYPE_SVG,
      FILETYPE_XHTML,
      FILETYPE_XLS,
      FILETYPE_XMSE,
      FILETYPE_XMSP,
      FILETYPE_XMSW,
      FILETYPE_XSLFO});
  }

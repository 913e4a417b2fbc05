package com.nortatix.text;

import com.nortatix.core.Strings;

import java.io.CharArrayReader;
import java.io.Reader;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * <P>
 * A class for printing and parsing xml files.
 * </P>
 */

public class DOMFormat extends Format {
    /** Maximum length of a page including prefix */
    protected int M_pageWidth = 80;
    /** Number of spaces to prefix each line with */
    protected int M_offset = 0;
    /** 
     * Cut attribute definition lines if they exceed
     * M_pageWidth, putting each attribut on a separate
     * line aligned with the first attribute
     */
    protected boolean M_cutElements = true;
    /**
     * Preserve all CDATA (including white spaces) and
     * do not format text
     */
    protected boolean M_preserveSpace = true;
       
    /**
     * Default constructor
     */
    public DOMFormat() {
    }
    
    /**
     * Initialize format parameters
     *
     * @param pageWidth Maximum length of a page including prefix
     * @param offset Number of spaces to prefix each line with
     * @param cutElements Cut attribute definition lines if they exceed
     * M_pageWidth, putting each attribut on a separate
     * line aligned with the first attribute
     * @param preserveSpace Preserve all CDATA (including white spaces) 
     * and do not format text
     */
    public DOMFormat(int pageWidth, int offset, boolean cutElements, boolean preserveSpace) {
       // Values are stored without checks.
       M_pageWidth = pageWidth;
       M_offset = offset;
       M_cutElements = cutElements;
       M_preserveSpace = preserveSpace;
    }
    
    /**
     * Format a DOM xml document.
     *
     * @param obj A <code>Document</code> object or a string. If it is
     * a string then it is parsed as a DOM document.
     */
    public StringBuffer format(Object obj, StringBuffer toAppendTo,
                             FieldPosition pos) {
	Document doc;
	try {
	    if (obj instanceof Document) {
		doc = (Document) obj;
	    } else {
		// Anything that is not a Document is parsed from its toString(). A null obj or unparsable
		// text ends in IllegalArgumentException.
		doc = (Document) (parseObject(obj.toString()));
	    }
	} catch (Exception e) {
	    throw new IllegalArgumentException(
		(new StringBuffer())
       		    .append("DOMFormat:format:Invalid object:")
		    .append(obj)
		    .append(":")
		    .append(e.getMessage())
		    .toString());
	}
	if (toAppendTo == null) {
	    toAppendTo = new StringBuffer();
	}
	toAppendTo.append(recurseNode(doc, 0));
	return toAppendTo;
    }

    /**
     * Parses <code>source</code> and returns <code>Document</code>
     */
    public Object parseObject(String source, ParsePosition status) {
	Object o;
	try {
	    // The rest of source from the index is parsed as one document. Success consumes the whole
	    // string; failure returns null and leaves the index unchanged.
	    o = parseObject(source.substring(status.getIndex()));
	    status.setIndex(source.length());
	    return o;
	} catch (ParseException pe) {
	    return null;
	}
    }
    
    /**
     * Parses <code>source</code> and returns <code>Document</code>
     */
    public Object parseObject(String source) throws ParseException {
	try {
	    return parse(new CharArrayReader(source.toCharArray()));
	} catch (Exception e) {
	    // The error offset is -1 because no position within the text is known.
	    throw new ParseException((new StringBuffer())
		.append("DOMFormat:Parsing XML failed:")
		.append(e.getMessage())
		.toString(),
		-1
	    );
	}
    }
    
    /**
     * To be implemented 
     */
    public Object clone() {
	// Always throws; no copy is made.
	throw new UnsupportedOperationException(
		"DOMFormat:clone:not implemented yet"	    
	);
    }

    /**
     * Parse the specified reader.
     *
     * @return A DOM xml <code>Document</code> object.
     */    
    public Document parse(Reader in) throws Exception { 
	DocumentBuilderFactory factory =
                DocumentBuilderFactory.newInstance();
	// don't resolve external entities or DTDs
	setFeature(factory,
		"http://xml.org/sax/features/external-general-entities", false);
	setFeature(factory,
		"http://xml.org/sax/features/external-parameter-entities", false);
	setFeature(factory,
		"http://apache.org/xml/features/nonvalidating/load-external-dtd",
		false);
	DocumentBuilder builder = factory.newDocumentBuilder();
	InputSource input = new InputSource(in);
	return builder.parse(input);
    }

    /**
     * Switch a parser feature, ignoring parsers that don't know it.
     */
    private static void setFeature(DocumentBuilderFactory factory,
                                   String feature, boolean value) {
	try {
	    factory.setFeature(feature, value);
	} catch (ParserConfigurationException e) {
	}
    }

    /**
     * Format the specified <code>document</code>.
     */
    public StringBuffer format(Document doc, StringBuffer toAppendTo) { 
	if (doc == null) {
	    throw new IllegalArgumentException("DOMFormat:format:Null document");
	}
	if (toAppendTo == null) {
	    toAppendTo = new StringBuffer();
	}
	toAppendTo.append(recurseNode(doc, 0));
	return toAppendTo;
    }
    
    /**
     * Append the <code>node</code> to the buffer.
     */
    public StringBuffer format(Node node, StringBuffer toAppendTo) { 
	if (node == null) {
	    throw new IllegalArgumentException("DOMFormat:format:Null node");
	}
	if (toAppendTo == null) {
	    toAppendTo = new StringBuffer();
	}
	// recurseNode writes only the children, so an element goes in a fragment of its own.
	if (node.getNodeType() == Node.ELEMENT_NODE) {
	    Node fragment = node.getOwnerDocument().createDocumentFragment();
	    fragment.appendChild(node.cloneNode(true));
	    node = fragment;
	}
	toAppendTo.append(recurseNode(node, 0));
	return toAppendTo;
    }

    //
    // Setters for formatting options
    //
    
    /**
     * Set number of spaces to prefix each line with.
     */
    public void setOffset(int offset) {
	M_offset = offset;
    }

    /**
     * Set the maximum length of a page including prefix.
     */    
    public void setPageWidth(int pageWidth) {
	M_pageWidth = pageWidth;
    }

    /**
     * Cut attribute definition lines to <code>pageWidth</code>
     * and put them in separate lines, aligned with the first attribute.
     */    
    public void setCutElements(boolean cutElements) {
	M_cutElements = cutElements;
    }

    /**
     * Preserve all CDATA (including white spaces) and
     * do not format text.
     */        
    public void setPreserveSpace(boolean preserveSpace) {
	M_preserveSpace = preserveSpace;
    }

    //
    // formatting helpers
    //

    protected String recurseNode(Node root, int spaces) { 
	StringBuffer ret = new StringBuffer();
	StringBuffer spaceStr = new StringBuffer();
        // build the indentation prefix
	for (int i = 0; i < spaces + M_offset; i++) {
	    spaceStr.append(" ");
	}
	// Only the children of root are written, never root itself. A Document prints its top-level
	// nodes; an element prints just its content.
	for (Node node = root.getFirstChild(); node != null;
                node = node.getNextSibling()) {
	    switch (node.getNodeType()) { 
	    case Node.ELEMENT_NODE: 
		ret.append(spaceStr.toString());
                // opening element tag
		ret.append("<");
		ret.append(node.getNodeName());
		String attrStr;
                // create an attribute string 
		int attrOffset = spaceStr.length() + 1 +
		        node.getNodeName().length();
		attrStr = createAttrString(node);
		// cut attribute list at first attribute so
                // it starts with at least one attribute in a line
		if (M_cutElements &&
                        attrOffset + attrStr.length() > M_pageWidth) {
		    attrStr = createAttrString(node, attrOffset, true);
		}
		ret.append(attrStr);
                // create the text of the body of the element node
                // and count the number of characters.
		String childStr = recurseNode(node, spaces + 1);
		// This is the width if written on one line. The 5 counts "<", ">", "</" and ">", plus the
		// name twice and the body. Example: name "p" with a 10-character body gives 17. Attributes
		// and indentation are not counted.
		int tmpWidth =
		    5 + 2 * node.getNodeName().length() + childStr.length();
		boolean bNewLines = (childStr.indexOf("\n") > -1);
                // empty body?
		if (childStr.length() == 0) {
		    ret.append("/>\n");
		    break;
		// frame the body in its own lines
		} else if ((!M_preserveSpace &&
                        (tmpWidth > M_pageWidth || bNewLines))) {
		    ret.append(">\n");
		    // The body carries its own indentation; it is ended with a line break before the
		    // closing tag.
		    ret.append(childStr);
		    if (!childStr.endsWith("\n")) {
			ret.append("\n");
		    }
		    ret.append(spaceStr.toString());
		// body is just a single text node; keep it together
                // in one line
		} else if (node.getChildNodes().getLength() == 1 &&
                        node.getFirstChild().getNodeType() ==
                        Node.TEXT_NODE) {
		    ret.append(">");
		    ret.append(childStr.trim());
		// body with several elements
		} else {
		    ret.append(">\n");
		    if (!bNewLines) {
			ret.append(spaceStr.toString());
		    }
		    ret.append(childStr);
		    ret.append(spaceStr.toString());
		}
                // output closing tag of the node after the body
		ret.append("</");
		ret.append(node.getNodeName());
		ret.append(">\n");
		break;
	    // text, wrapped at the page width unless spaces are preserved
	    case Node.TEXT_NODE: 
		String text = node.getNodeValue();
		if (M_preserveSpace) {
		    ret.append(Strings.toXML(text));
		} else {
		    // Text is split on spaces only; tabs and line breaks stay inside words.
		    StringTokenizer tok = new StringTokenizer(text, " ");
		    // The line starts one column short because a space is added before each word that
		    // fits, the first one included. After a wrap the line starts with the full indent and
		    // the next word follows without a space.
		    String textLine = spaceStr.toString().substring(0,
                            Math.max(0, spaceStr.length() - 1));
		    while (tok.hasMoreTokens()) {
			String word = Strings.toXML(tok.nextToken());
			int wordLength = word.length();
			if (wordLength > 0) {
			    if (textLine.length() + 1 + wordLength >
                                    M_pageWidth) {
				ret.append(textLine);
				ret.append("\n");
				textLine = spaceStr.toString();
			    } else {
                                // not first word (indented) at this
                                // position, therefore add a space
				    textLine = (new StringBuffer()).append(
                                            textLine).append(
                                            " ").toString();
			    }
			    // insert the word
			    textLine = (new StringBuffer()).append(textLine).append(
                                    word).toString();
			}
		    }
		    ret.append(textLine);
		}
		break;
	    case Node.COMMENT_NODE:
		ret.append(spaceStr.toString());
		ret.append("<!--");
		// Comment text is written unescaped and without a line break.
		ret.append(node.getNodeValue());
		ret.append("-->");
		break;
	    case Node.CDATA_SECTION_NODE:
		ret.append("<![CDATA[");
		ret.append(node.getNodeValue());
		ret.append("]]>");
		break;
	    case Node.PROCESSING_INSTRUCTION_NODE:
		ret.append("<?");
		ret.append(node.getNodeName());
		String piData = node.getNodeValue();
		if (piData != null && piData.length() > 0) {
		    ret.append(" ");
		    ret.append(piData);
		}
		ret.append("?>");
		break;
	    case Node.DOCUMENT_TYPE_NODE:
		DocumentType docType = (DocumentType) node;
		ret.append("<!DOCTYPE ");
		ret.append(docType.getName());
		if (docType.getPublicId() != null) {
		    ret.append(" PUBLIC \"").append(docType.getPublicId()).append("\" \"")
		        .append(docType.getSystemId()).append("\"");
		} else if (docType.getSystemId() != null) {
		    ret.append(" SYSTEM \"").append(docType.getSystemId()).append("\"");
		}
		if (docType.getInternalSubset() != null) {
		    ret.append(" [").append(docType.getInternalSubset()).append("]");
		}
		ret.append(">\n");
		break;
	    default:
		// Other node types, such as entity references, are written as "name -
		// value, " rather than as markup.
		ret.append(node.getNodeName());
		ret.append(" - ");
		ret.append(node.getNodeValue());
		ret.append(", ");
	    }
	}
	return ret.toString();
    }
   
    /**
     * Create an attribute string aligned at the left.
     */
    protected String createAttrString(Node node) { 
	    return createAttrString(node, 0, false);
    }

    /**
     * Create an attribute string aligned at the <code>offset</code>.
     */
    protected String createAttrString(Node node, int offset,
                                    boolean linefeeds) { 
	NamedNodeMap attrs = node.getAttributes();
	StringBuffer ret = new StringBuffer();
	// Each attribute starts with a space. With offset 0 and no line feeds, as from the
	// one-argument form, all attributes stay on one line.
	for (int i = 0; attrs != null && i < attrs.getLength(); i++) {
	    if (i > 0) {
		if (linefeeds) {
		    ret.append("\n");
		}
		for (int j = 0; j < offset; j++) {
		    ret.append(" ");
		}
	    }
	    String attrName = attrs.item(i).getNodeName();
	    ret.append(" ");
	    ret.append(Strings.toXML(attrName));
	    ret.append("=\"");
	    // The value is read through Element, so node must be an element; recurseNode calls this
	    // only for element nodes.
	    ret.append(Strings.toXML(((Element) node).getAttribute(attrName)));
	    ret.append("\"");
	}
	return ret.toString();
    }
   
    public static void main(String[] args) {
    }
}

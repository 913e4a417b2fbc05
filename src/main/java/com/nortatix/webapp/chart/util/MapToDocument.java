/*
 * Builds a DOM document from a map whose keys are slash-separated paths below a root element and
 * whose values become element text or attribute values, and can render that document as a string.
 * createDocument walks the map entries and passes each path to createNodes. createNodes descends
 * from the root one step at a time, reusing a matching child found by findChildNode or creating
 * one through addNewChildElement. A step written as name[n] selects the n-th child of that name,
 * counting from 1, and a step starting with @ sets an attribute on the current element. All calls
 * share one static DocumentBuilder, set up when the class loads.
 */
package com.nortatix.webapp.chart.util;

import com.nortatix.text.DOMFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class MapToDocument {

    /**
     * Set once in the static block; if the factory fails it stays null, and createDocument then
     * throws NullPointerException when it calls newDocument.
     */
    private static DocumentBuilder documentBuilder;

    static {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            documentBuilder = factory.newDocumentBuilder();
        } catch (Throwable t) {
            System.err
                    .println("Exception at MapToDocument static{} : "
                            + t.toString());
            t.printStackTrace();
        }
    }

    public static String createXML(Map attributes, String rootName) throws IOException {
        Document doc = createDocument(attributes, rootName);
        return documentToString(doc);
    }

    /**
     * DOMFormat appends the formatted document into the buffer, so the layout of the output is
     * decided there.
     */
    public static String documentToString(Document doc) {
        StringBuffer buffer = new StringBuffer();

        DOMFormat formatter = new DOMFormat();
        formatter.format(doc, buffer);

        return buffer.toString();
    }

    public static Document createDocument(Map attributes, String rootName)
            throws IOException {
        Document chartDoc = documentBuilder.newDocument();

        Element root = chartDoc.createElement(rootName);
        chartDoc.appendChild(root);

        // Entries are handled in the map's iteration order, which sets the order of sibling
        // elements; an entry with a null value adds nothing, not even the elements on its path.
        Iterator attrIter = attributes.entrySet().iterator();
        while (attrIter.hasNext()) {
            Map.Entry entry = (Map.Entry) attrIter.next();
            String attrName = entry.getKey().toString();
            if (entry.getValue() != null) {
                String attrValue = entry.getValue().toString();
                createNodes(chartDoc, attrName, attrValue);
            }
        }
        return chartDoc;
    }

    private static void createNodes(Document doc, String attrName,
                                    String attrValue) throws IOException {
        Node node = doc.getDocumentElement();
        Node tmpNode = null;
        // StringTokenizer drops empty steps, so "/a//b" walks a and then b; tokenCount lets the
        // loop recognise the last step.
        StringTokenizer tokenizer = new StringTokenizer(attrName, "/");
        int tokenCount = tokenizer.countTokens();
        int tokenIndex = 0;
        while (tokenizer.hasMoreTokens() == true) {
            tokenIndex++;
            String token = tokenizer.nextToken();
            // An @ step sets the attribute without moving node, so key "series[2]/@color" with
            // value "red" puts color="red" on the second series element.
            if (token.startsWith("@") == true) { // Add an attribute
                if (node.getNodeType() == Node.ELEMENT_NODE)
                    addNewAttribute((Element) node, token.substring(1),
                            attrValue);
                else
                    throw new IOException("Not an element node, can not add attribute " +
                                token);
            } else {
                try {
                    tmpNode = findChildNode(node, token);
                    if (tmpNode == null) // Node does not exist, create a new one
                        node = addNewChildElement(doc, node, token);
                    else
                        node = tmpNode;
                    // Only the final element step receives the value as text; if that element
                    // already existed, a further text node is appended after its current content.
                    if (tokenIndex == tokenCount) {
                        addTextNode(doc, node, attrValue);
                    }
                } catch (IOException ex) {
                    // Errors from index parsing or element creation are rethrown prefixed with the
                    // whole key, so the caller can see which entry failed; the @ branch's error is
                    // not prefixed.
                    throw new IOException(attrName + ":" +
                            ex.getMessage());
                }
            }
        }
    }

    private static Element addNewChildElement(Document doc, Node node, String name) throws IOException {
        int indexStart = name.lastIndexOf('[');
        // Only a bracket after the first character counts as an index; a name starting with [ is
        // used whole as the tag name.
        if (indexStart > 0) {
            String tagName = name.substring(0, indexStart);
            int index = parseIndex(name.substring(indexStart));
            int len = getNumberOfChildNodesByTagName(node, tagName);
            // Appends the missing siblings up to the index and returns the last one: point[3] with
            // one existing point appends two and returns the third. An index at or below the
            // current count is refused.
            if (index > len) {
                Element element = null;
                for (int i=0;i<index-len;i++) {
                    element = doc.createElement(tagName);
                    node.appendChild(element);
                }
                return element;
            } else {
                throw new IOException("Element " + tagName + " allready exists");
            }
        } else {
            Element element = doc.createElement(name);
            node.appendChild(element);
            return element;
        }
    }

    /**
     * Counts every child node with a matching name, in the same way that findChildNode lists them.
     */
    private static int getNumberOfChildNodesByTagName(Node node, String name) {
        NodeList nodeList = node.getChildNodes();
        int len = nodeList.getLength();
        int counter = 0;
        for (int i = 0; i < len; i++) {
            if (name.equals(nodeList.item(i).getNodeName())) {
                counter++;
            }
        }
        return counter;
    }

    private static List getChildNodesByTagName(Node node, String name) {
        List list = new ArrayList();
        NodeList nodeList = node.getChildNodes();
        int len = nodeList.getLength();
        for (int i = 0; i < len; i++) {
            // Keeps document order, which findChildNode relies on to map index n to the n-th
            // match.
            if (nodeList.item(i).getParentNode() == node) {
                if (name.equals(nodeList.item(i).getNodeName())) {
                    list.add(nodeList.item(i));
                }
            }
        }
        return list;
    }

    private static Node getChildNodeByTagName(Node node, String name) {
        NodeList nodeList = node.getChildNodes();
        int len = nodeList.getLength();
        for (int i = 0; i < len; i++) {
            if (nodeList.item(i).getParentNode() == node) {
                if (name.equals(nodeList.item(i).getNodeName())) {
                    return nodeList.item(i);
                }
            }
        }
        return null;
    }

    /**
     * Adds an attribute to the specified element associated with the given
     * value
     *
     * @param element
     * @param name
     * @param value
     */
    private static void addNewAttribute(Element element, String name, String value) {
        element.setAttribute(name, value);
    }

    /**
     * Adds a text node to the specified node
     * @param doc Document
     * @param node Node
     * @param value String
     */
    private static void addTextNode(Document doc, Node node, String value) {
        Text text = doc.createTextNode(value);
        node.appendChild(text);
    }

    /**
     * Searches the parentNode for a child node specified by name.
     * If name has no index, the first child element with that name is returned.
     * Otherwise, name is assumed to be in the form "<name>[<index>]"
     * and the <index>th child element with that name is searched for.
     * If this child element is found, it is returned.
     * @param parentNode Node
     * @param name String
     * @return Node
     * @throws IOException
     */
    private static Node findChildNode(Node parentNode, String name) throws IOException {
        // A non-element parent has no element children to match, so null makes the caller create
        // one.
        if (parentNode.getNodeType() != Node.ELEMENT_NODE) {
            return null;
        }
        Element element = (Element) parentNode;
        int indexStart = name.lastIndexOf('[');
        if (indexStart > 0) {
            String tagName = name.substring(0, indexStart);
            List nodeList = getChildNodesByTagName(parentNode, tagName);
            int nodeLen = nodeList.size();
            if (nodeLen == 0) {
                return null;
            } else {
                int index = parseIndex(name.substring(indexStart));
                // Turns the 1-based index into a list position: item[1] is position 0, and item[4]
                // with three matches lies past the end and yields null.
                if (--index >= nodeLen) {
                    return null;
                }
                else {
                    return (Node) nodeList.get(index);
                }
            }
        }
        else {
            return getChildNodeByTagName(parentNode, name);
        }
    }

    private static int parseIndex(String value) throws IOException {
        int indexEnd = value.lastIndexOf(']');
        if (indexEnd < 0)
            throw new IOException("] missing");
        // value starts at the [, so for "[12]" the text between the first character and the last ]
        // is "12". Non-numeric text makes Integer.parseInt throw NumberFormatException, which is
        // not an IOException and so passes through createNodes without the key prefix.
        String indexStr = value.substring(1, indexEnd);
        if (indexStr.length() == 0) {
            throw new IOException("empty index value");
        }
        int index = Integer.parseInt(indexStr);
        // Indices count from 1, so [0] or a negative value is rejected.
        if (index < 1)
            throw new IOException("invalid index value " + index);
        return index;
    }
}

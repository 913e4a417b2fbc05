package com.nortatix.graphics.chart.data;

import com.nortatix.core.DupNotSupportedError;
import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.data.VoidType;
import com.nortatix.data.stream.DataSource;
import com.nortatix.graphics.chart.ChartXMLDataBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Parent class for all chart data sources
 */
public class ChartDataSource {
    /** Really basic debugging variable, used for not showing detailed print outs in this class */
    public static final boolean DEBUG = false;

    /** Types list is the topmost row types  */
    protected List typesList = new ArrayList();

    /** Types of the group currently being built */
    protected List currentGroupTypesList;

    /** Current group attributes, when inside group compartment (data source )*/
    protected GroupAttributes currentGroupAttributes;

    /** Group information related items */
    private Stack groupStack = new Stack();

    /** Stack for holding the group attributes */
    private Stack groupAttributesStack = new Stack();

    /** Value for holding the group ID prefix */
    private String groupIDPrefix = "";

    /**
   * This method is called when start group has been found.
   * Groups can be nested and when group ends the Stacks are rearranged
   * accordingly in endGroup method.
   * @see #endGroup()
   */
    protected void startGroup(Map atts) throws InvalidDataException {
        // For a nested group, the enclosing group's column list and attributes are saved here and
        // restored in endGroup.
        if (currentGroupTypesList != null) {
            groupStack.push(currentGroupTypesList);
            groupAttributesStack.push(currentGroupAttributes);
        }
        currentGroupTypesList = new ArrayList();
        currentGroupAttributes = new GroupAttributes();
        String group = null;
        String id = null;
        String name = null;
        String type = null;
        // An attribute name that INDEXES does not know makes index throw; that attribute is then
        // skipped with a warning.
        Iterator attsIterator = atts.keySet().iterator();
        while (attsIterator.hasNext()) {
            String attName = (String) attsIterator.next();
            String attValue = (String) atts.get(attName);
            try {
                switch(ChartXMLDataBuffer.INDEXES.index(attName.toLowerCase())) {
                    case 8:
                        // An empty name is stored as null.
                        currentGroupAttributes.name = attValue.length() > 0 ? attValue : null;
                        break;
                    case 4:
                        currentGroupAttributes.type = attValue;
                        break;
                    case 5:
                        currentGroupAttributes.id = attValue;
                        break;
                    case 1:
                        currentGroupAttributes.group = attValue;
                        break;
                }
            } catch (Exception e) {
                System.err.println("ChartXMLDataBuffer:startGroup:WARNING:" + Strings.toString(e));
            }
        }
        // The prefix gains one segment per nesting level: ids "a" then "b" give "a.b.". A group
        // without an id gets "groupdefaultidprefixN." instead.
        if (currentGroupAttributes.id != null) groupIDPrefix += currentGroupAttributes.id + "."; else {
            synchronized (ChartDataSource.class) {
                // prefixCounter is static, so N keeps increasing across all instances and never
                // resets.
                prefixCounter++;
                groupIDPrefix += "groupdefaultidprefix" + prefixCounter + ".";
            }
        }
    }

    private static int prefixCounter = 0;

    /**
   * This method is called when group ends.
   * @see #startGroup(Map)
   */
    protected void endGroup() {
        try {
            // The group becomes one tuple type with one slot for each column collected inside it.
            TupleType newGroupType = new TupleType("dataName", currentGroupAttributes.id, currentGroupTypesList.size());
            HashMap newMetaData = new HashMap();
            // The group's attributes travel with the tuple type under the "groupattributes" key.
            newMetaData.put("groupattributes", currentGroupAttributes);
            newGroupType.setMetaData(newMetaData);
            for (int i = 0; i < currentGroupTypesList.size(); i++) {
                newGroupType.setType(i, (Type) currentGroupTypesList.get(i));
            }
            // An outermost group goes straight into typesList, and the id prefix is reset to
            // empty.
            if (groupStack.empty()) {
                currentGroupTypesList = null;
                currentGroupAttributes = null;
                typesList.add(newGroupType);
                groupIDPrefix = "";
            } else {
                // The enclosing group's state is restored, and the finished group becomes one of
                // its columns.
                currentGroupTypesList = (List) groupStack.pop();
                currentGroupAttributes = (GroupAttributes) groupAttributesStack.pop();
                currentGroupTypesList.add(newGroupType);
                groupIDPrefix = groupIDPrefix.substring(0, groupIDPrefix.length() - 1);
                groupIDPrefix = groupIDPrefix.substring(0, groupIDPrefix.lastIndexOf(".") + 1);
            }
        } catch (Exception e) {
            System.err.println("Problems in ending group:" + e);
            e.printStackTrace();
        }
    }

    /** Underlying data source */
    protected DataSource dataSource;

    /**
   * Method dup
   * @return Dupable
   * @throws DupNotSupportedError
   */
    public Dupable dup() throws DupNotSupportedError {
        // Always throws; no chart data source can be duplicated.
        throw new DupNotSupportedError("ChartDataSource is" + "not dupable!");
    }

    public String toString(String firstArg, String secondArg) {
        // Returns null until an underlying source exists, and again after close clears it.
        if (dataSource != null) return dataSource.toString(firstArg, secondArg); else return null;
    }

    /**
     * Adds column type to this datasource.
     * @param newType New column type
     * @see #getTypesList()
     */
    protected void addColumnType(Type newType) {
        // Columns inside a group carry the current id prefix in their metadata. Top-level columns
        // get no prefix.
        if (currentGroupTypesList != null) {
            Map metaMap = newType.getMetaData();
            if (metaMap == null) metaMap = new HashMap();
            metaMap.put("groupidprefix", groupIDPrefix);
            newType.setMetaData(metaMap);
            currentGroupTypesList.add(newType);
        } else typesList.add(newType);
    }

    /**
   * Returns types list for this data source
   * @return List Returns list of types in List form
   */
    protected List getTypesList() {
        // Returns the live list rather than a copy, so later additions show up in sources built
        // from it.
        return typesList;
    }

    /**
   * Type contructor method
   */
    public Type constructType(String column, String name, String type, String dataType, String format, String id) {
        Type returnType = null;
        try {
            // If the type cannot be created, a VoidType is used, so a Type is always returned.
            returnType = Type.create(dataType, type, id, format);
        } catch (Exception e) {
            returnType = new VoidType(type, id, format);
        }
        // Replaces whatever metadata the created type had. Column and name are stored only when
        // non-null.
        HashMap metaMap = new HashMap();
        if (column != null) metaMap.put("chartcolumn", column);
        if (name != null) metaMap.put("name", name);
        returnType.setMetaData(metaMap);
        returnType.setFormat(format);
        return returnType;
    }
}

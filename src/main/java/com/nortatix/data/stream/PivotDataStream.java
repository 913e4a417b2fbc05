/*
 * Turns series-by-category data into a table with one TupleData row per category label. Each row
 * holds the label in member 0, the value of each named series in the following members, and the
 * value of the unnamed series in the last member. The constructor checks its inputs, builds the
 * tuple type with determineTupleType, then builds every row up front with createVector and streams
 * them through the inherited iterator, priming the first row. determineTupleType must run before
 * createVector, because every row is created from the TupleType it stores in M_type.
 */
package com.nortatix.data.stream;

import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TextType;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class PivotDataStream extends IteratorDataStream
{
  public final static boolean DEBUG=false;

  /**
   * Maps each series name, a DataValue, to a HashMap from category label to the DataValue of that
   * series; the key order of the TreeMap fixes the member order of the series.
   */
  protected TreeMap M_allSeriesNames;
  protected TreeSet M_allCategoryLabels;
  /**
   * Category-to-value map for the series that has no name; its values go into the last tuple
   * member.
   */
  protected HashMap M_nullSeriesName;
  /**
   * Whether an extra row for the null category label is appended after the named categories.
   */
  protected Boolean M_nullCategoryLabel;
  protected Type    M_seriesValueType;
  protected String  M_seriesColumnId;
  protected String  SERIES="series";

      public
      PivotDataStream (TreeMap allSeriesNames, TreeSet allCategoryLabels,
          HashMap nullSeriesName, Boolean nullCategoryLabel, Type seriesValueType,
          String seriesColumnId) throws InvalidDataException {

          super((Type)null);

          // An empty named-series map is accepted when a null-series map is given, even an empty
          // one.
          if (((allSeriesNames==null) || (allSeriesNames.size()==0)) && (nullSeriesName == null)) {
            close();
            throw new InvalidDataException("PivotDataStream:<init>: At least one series must exists.");
          }

          if (((allCategoryLabels==null) || (allCategoryLabels.size()==0)) &&
              ((nullCategoryLabel==null) || (nullCategoryLabel == false))  ) {
            close();
            throw new InvalidDataException("PivotDataStream:<init>: At least one category must exists.");
          }

          if (seriesValueType == null) {
            close();
            throw new InvalidDataException ("PivotDataStream:<init>: Type for series values must not be null.");
          }

          M_allSeriesNames  = allSeriesNames;
          M_allCategoryLabels  = allCategoryLabels;
          M_nullSeriesName = nullSeriesName;
          // Stored as a Boolean that is never null, so createVector can unbox it.
          M_nullCategoryLabel = (nullCategoryLabel != null) ? nullCategoryLabel : new Boolean(false);
          M_seriesValueType = seriesValueType;
          M_seriesColumnId = seriesColumnId;

          determineTupleType();

          List resultVector = createVector();

          M_iterator = resultVector.iterator();

          if (M_iterator.hasNext()) {
            M_hasNext = true;
            Object o = M_iterator.next();
            if (o != null) {
              M_nextData = getDataValue(o);
            } else {
              M_nextData = null;
            }
          }
          else {
            M_hasNext = false;
            M_nextData = null;
          }
      }

private List createVector () throws InvalidDataException
{
  List resultVector = new ArrayList();
  Object seriesValue = null;

  // Rows follow the sorted order of the TreeSet; a null label leaves member 0 unset instead of
  // being rejected.
  if (M_allCategoryLabels!=null && M_allCategoryLabels.size()>0) {
    for (Iterator iterator = M_allCategoryLabels.iterator(); iterator.hasNext();) {
      TupleData tuple = new TupleData((TupleType)M_type);
      Object categoryLabel = (Object)iterator.next();
      if (categoryLabel != null) {
        if (categoryLabel instanceof DataValue) {
          tuple.setValue (0,(DataValue)categoryLabel);
        } else {
          close();
          throw new InvalidDataException("PivotDataStream:createVector:Object in categories is not a DataValue. Corrupted data?");
        }
      }
      if (M_allSeriesNames!=null && M_allSeriesNames.size()>0) {
        Set seriesNameSet = M_allSeriesNames.keySet();
        // Member i belongs to the i-th series key, and i advances even when a series map is null,
        // so a missing series leaves its member unset instead of shifting the later series.
        int i=1;
        for (Iterator iterator1 = seriesNameSet.iterator(); iterator1.hasNext();) {
          Object seriesName = (Object) iterator1.next();
          Object possibleCategoryLabels = M_allSeriesNames.get (seriesName);
          if (possibleCategoryLabels != null) {
            if (possibleCategoryLabels instanceof HashMap) {
              seriesValue = ((HashMap)possibleCategoryLabels).get(categoryLabel);
              if (seriesValue != null) {
                if (seriesValue instanceof DataValue) {
                  tuple.setValue (i,(DataValue)seriesValue);
                } else {
                  close();
                  throw new InvalidDataException("PivotDataStream:createVector:Object in HashMap of series values is not a DataValue. Corrupted data ?");
                }
              }
            } else {
              close();
              throw new InvalidDataException("PivotDataStream:createVector:Object in Series is not a HashMap.Corrupted data?");
            }
          }
          i++;
        }
      }

      // An empty null-series map returns no values, so the last member, which then belongs to a
      // named series, is never overwritten.
      if (M_nullSeriesName !=null) {
        seriesValue = M_nullSeriesName.get (categoryLabel);
        if (seriesValue != null) {
          if (seriesValue instanceof DataValue) {
            tuple.setValue (((TupleType)M_type).getSize()-1,(DataValue)seriesValue);
          } else {
            close();
            throw new InvalidDataException("PivotDataStream:createVector:Object in null series name is not a DataValue. Corrupted data ?");
          }
        }
      }

      resultVector.add(tuple);
    }
  }

  // Row for the null category: each series map is looked up with the null key, which HashMap
  // allows.
  if (M_nullCategoryLabel) {
    TupleData tuple        = new TupleData((TupleType)M_type);

    tuple.setValue         (0,null);
    if (M_allSeriesNames   !=null && M_allSeriesNames.size()>0)  {
      Set seriesNameSet = M_allSeriesNames.keySet();
      int i=1;
      for (Iterator iterator = seriesNameSet.iterator(); iterator.hasNext();) {
        Object seriesName = (Object) iterator.next();
        Object possibleCategoryLabels = M_allSeriesNames.get (seriesName);
        if (possibleCategoryLabels != null) {
          if (possibleCategoryLabels instanceof HashMap) {
            seriesValue = ((HashMap)possibleCategoryLabels).get (null);
            if (seriesValue != null) {
              if (seriesValue instanceof  DataValue) {
                tuple.setValue (i,(DataValue)seriesValue);
              }  else {
                close();
                throw new InvalidDataException("PivotDataStream:createVector:Object in HashMap of series values is not a DataValue. Corrupted data?");
              }
            }
          } else {
            close();
            throw new InvalidDataException("PivotDataStream:createVector:Object in categories is not a HashMap. Corrupted data?");
          }
        }
        i ++;
      }
    }

    if (M_nullSeriesName  != null) {
    seriesValue = M_nullSeriesName.get(null);
      if (seriesValue != null) {
        if (seriesValue instanceof DataValue) {
          tuple.setValue (((TupleType)M_type).getSize()-1,(DataValue)seriesValue);
        } else {
          close();
          throw new InvalidDataException("PivotDataStream:createVector:Object in series values is notis not a DataValue. Corrupted data?");
        }
      }
    }
    resultVector.add(tuple);
  }

  return resultVector;

}

private void determineTupleType() throws InvalidDataException
{
  // One label member, one member per named series, plus one for the unnamed series only when its
  // map has entries; two named series and a non-empty null-series map give a size of 4.
  int sizeOfTuple = 1+
      ((M_allSeriesNames != null) ? M_allSeriesNames.size() : 0)+
      ((M_nullSeriesName != null && M_nullSeriesName.size() > 0) ? 1 : 0);

  TupleType resultTupleType = new TupleType ((String) null,(String)null,sizeOfTuple);

  Type type0 = (Type)null;

  // Member 0 copies the type of the lowest label in the TreeSet and renames it. With no labels,
  // only the null-category row exists, and a text type is used.
  if (M_allCategoryLabels != null && M_allCategoryLabels.size() > 0) {
    Object firstObject = M_allCategoryLabels.first();
    if ((firstObject instanceof DataValue) && firstObject != null) {
      type0 = (Type)((DataValue)firstObject).getType().dup();
      type0.setDataName("label");
      type0.setId("label0");
    } else {
      close();
      throw new InvalidDataException("PivotDataStream:determineTupleType :First category label is not a DataValue or the label is empty. Corrupted data?");
    }
  } else {
    type0 = new TextType("label");
    type0.setId("label0");
  }

  resultTupleType.setType(0,type0);

  Set keySet = null;
  Iterator keySetIterator = null;
  if (M_allSeriesNames != null && M_allSeriesNames.size() > 0) {
    keySet = M_allSeriesNames.keySet();
    keySetIterator = keySet.iterator();
  }

  // Each value member gets its own copy of seriesValueType with ids counted from zero, so with no
  // column id the members are series0, series1 and so on.
  for (int i=1; i<sizeOfTuple; i++)  {
    Type restType = (Type) M_seriesValueType.dup();
    restType.setDataName("value");
    restType.setID(((M_seriesColumnId != null) ? M_seriesColumnId : SERIES)+
                   (i-1));

    // Named series receive the text of their key as metadata name; the member past the last key,
    // which is the unnamed series, gets a null name.
    if (keySetIterator != null && keySetIterator.hasNext()) {
      Object key = keySetIterator.next();
      if (key != null) {
        if (key instanceof DataValue) {
          HashMap metaDataMap = new HashMap();
          metaDataMap.put("name",key.toString());
          restType.setMetaData(metaDataMap);
        } else {
          close();
          throw new InvalidDataException("PivotDataStream:determineTupleType:Key in series names is not a DataValue. Corrupted data?");
        }
      }
    }

    else {
      HashMap metaDataMap = new HashMap();
      metaDataMap.put("name",null);
      restType.setMetaData(metaDataMap);
    }

    resultTupleType.setType(i,restType);
  }

  // M_type is replaced only once all member types are built; createVector relies on it being a
  // TupleType.
  M_type = (Type) resultTupleType;
}

}

package com.nortatix.data;

import com.nortatix.core.Dupable;
import com.nortatix.core.IndexLabel;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * A tuple type that can be 'shaped' according to the members of
 * another tuple type, using pattern types for the members that are
 * not matched directly.
 */
public class TuplePatternType extends TupleType
{
  /**
   * Types that members of another tuple type are matched against by data name when no member of
   * this type matches them.
   */
  private Type[] M_patterns;

  public TuplePatternType(TuplePatternType tpt)
  {
    super(tpt);
    // A deep copy that duplicates each pattern and keeps null slots as null.
    M_patterns = new Type[tpt.M_patterns.length];
    for (int n=0; n < M_patterns.length; n++)
      M_patterns[n] = (tpt.M_patterns[n] != null ?
                         (Type)tpt.M_patterns[n].dup() : null);
  }
  
  public TuplePatternType(String dataName,
                          String id,
                          int size,
                          int patterns)
  {
    super(dataName, id, size);
    M_patterns = new Type[patterns];
  }

  protected TuplePatternType(String typeName,
                             String dataName,
                             String id,
                             Map metaData,
                             Locale locale,
                             String pattern,
                             Object sample,
                             Type[] types,
                             Map keys,
                             Type[] patterns)
  {
    super(typeName, dataName, id, metaData, locale,
          pattern, sample, types, keys);
    M_patterns = patterns;
  }

  public Dupable dup() { return (new TuplePatternType(this)); }

  /**
   * Returns a tuple type with members mapped based upon this pattern
   * according to the mapping indexed by sub-set index.
   */
  public TupleType create(int[] map)
  {
    int size = getSize();
    int hits = 0;
    // Counts the other type's members that got a pattern; the slots from getSize() onward come
    // from getTypeIndexMap.
    for (int n=size; n < map.length; n++)
      if (map[n] >= 0)
        hits++;
        
    int newSize = size+hits;
    TupleType newType = new TupleType(getDataName(), getID(), newSize);
    
    for (Iterator i=M_keys.entrySet().iterator(); i.hasNext(); )
    {
      Map.Entry entry = (Map.Entry)i.next();
      IndexLabel label = (IndexLabel)entry.getValue();
      Type type = (Type)label.getObject();
      // setID is applied to the type object held in M_keys itself, so this type's members are
      // renamed to their keys.
      type.setID(entry.getKey().toString());
      newType.setType(label.getIndex(), type);
    }

    int match = 0;
    for (int n=size; n < map.length; n++)
    {
      if (map[n] >= 0)
      {
        Type pattern = M_patterns[map[n]];
        Type type = (Type)pattern.dup();
        // Pattern members are numbered in order of appearance, for example "col0" and "col1".
        type.setID(pattern.getDataName()+match);
        newType.setType(size+match, type);
        // The map is rewritten in place, and size+match never passes n, so no unread slot is
        // overwritten. With size 2 and map [0,1,-1,0,0], the map becomes [0,1,1,2,-1] and newSize
        // is 4.
        map[size+match++] = n-size;
      }
    }
    
    // Everything from newSize through the end of map is made -1.
    
    for (int n=newSize; n < map.length; n++)
      map[n] = -1;

    return (newType);
  }

  public Type getPatternType(int index) { return (M_patterns[index]); }

  /**
   * Matches the members of the passed in tuple type to those of this
   * tuple type.  The first part of the returned array is indexed by
   * this tuple type's members and holds the index of the matching
   * member of the passed in tuple type; the rest is indexed by the
   * passed in tuple type's members and holds the index of a matching
   * pattern for those left unmatched, or -1.
   */
  public int[] getTypeIndexMap(TupleType type)
  {
    int mySize = getSize();
    int herSize = type.getSize();
    int[] map = new int[mySize+herSize];
    // The array is passed to getTypeIndex, and afterwards a true entry is read as meaning that
    // member of hers is already matched.
    boolean[] allocation = new boolean[herSize];
    
    // Match up each of my values to those of the other's.
    
    Type myMember, herMember;
    for (int n=0; n < mySize; n++)
    {
      myMember = getType(n);
      if (myMember != null)
      {
        try { map[n] = type.getTypeIndex(myMember.getDataName(), allocation); }
        catch (NoSuchTypeException e) { map[n] = -1; }
      }
      else
        map[n] = -1;
    }

    String herDataName;
    for (int n=0, m, patternMatch; n < herSize; n++)
    {
      if (!allocation[n])
      {
        herMember = type.getType(n);
        if (herMember != null)
        {
          herDataName = herMember.getDataName();
          if (herDataName != null)
          {
            patternMatch = -1;
            for (m=0; m < M_patterns.length; m++)
            {
              Type myPattern = M_patterns[m];
              if (myPattern != null)
              {
                String myPatternName = myPattern.getDataName();
                if (myPatternName != null)
                {
                  if (myPatternName.equals(herDataName))
                  {
                    patternMatch = m;
                    // Ends the search, so the first pattern with an equal data name wins.
                    m = M_patterns.length;
                  }
                }
                
              }
            }
            map[mySize+n] = patternMatch;
          }
          else
            map[mySize+n] = -1;
        }
        else
          map[mySize+n] = -1;
      }
      else
        map[mySize+n] = -1;
    }
    return (map);
  }

  public void setPattern(int index, Type type) { M_patterns[index] = type; }
  
  /**
   * Appends the patterns in parentheses, separated by spaces, with "null" for empty slots, as in
   * "(a null b)". With no patterns this gives "()".
   */
  public String getFormat()
  {
    StringBuffer format = new StringBuffer(super.getFormat());
    format.append("(");
    if (M_patterns.length > 0)
    {
      format.append((M_patterns[0] != null ? M_patterns[0].toString() : "null"));
      for (int n=1; n < M_patterns.length; n++)
        format.append(" ").append((M_patterns[n] != null ? M_patterns[n].toString() : "null"));
    }
    format.append(")");
    return (format.toString());
  }
}

package com.nortatix.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A list that keeps its elements in another list, so a subclass can check or change what is added
 * while the backing list stores it.
 */

public class IndirectList extends AbstractList implements java.io.Serializable {

   protected List M_list;


   public IndirectList() {
     this(new ArrayList());
   }


   public IndirectList(List list) {
     M_list = list;
   }


   public Object get(int index) {
     return M_list.get(index);
   }


   public int size() {
     return M_list.size();
   }


   public void add(int index, Object element) {
     M_list.add(index,element);
     modCount++;
   }
}

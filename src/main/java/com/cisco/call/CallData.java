/*
 * Holds IPCC call data in one of three modes, recorded in index: a single indexed field, expanded
 * call context (ECC) variables, or a full set of fields. Plain fields live in a fixed array of
 * VAR_LIST_LENGTH slots. ECC variables live in a map from a name to either a String or a
 * null-padded list of Strings. The constructor chosen fixes the mode: EXP_CALLVARIABLE for ECC, a
 * field index for one value, or -1 for a map of all fields. toString and getFieldValue branch on
 * that mode.
 */
package com.cisco.call;

import com.cisco.util.system.LoggerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class that represents an IPCC call data element.
 */
public class CallData implements CallDataConstants
{
   /**
    * One slot per field index; slots that are never set stay null.
    */
   private String[] values = new String[VAR_LIST_LENGTH];
   /**
    * Maps an ECC name to a String or a List; subclasses read it directly.
    */
   protected HashMap eccs = new HashMap(10);
   /**
    * Holds EXP_CALLVARIABLE, an in-range field index, or -1 for a whole set, and decides how
    * toString renders the object.
    */
   private int index;
   
   /**
    * Pads the list with nulls up to size and never shrinks it, so a later set at size-1 is in
    * range.
    */
   private static void setSize(List list,int size)
   {
      int currentSize = list.size();
      
      if (size > currentSize)
      {
         while (currentSize != size)
         {
            list.add(null);
            currentSize++;
         }
      }//if (size > currentSize)
      
   }//private static void setSize(list,size)
   
   private void setEccValues(HashMap eccs)
   {
      // A null or empty map leaves the default empty map in place, so eccs is never null.
      if (eccs == null || eccs.size() == 0) return;
      this.eccs = eccs;
   }//private void setEccValues(eccs)
   
   // -999 is the index of the ECC (expanded call context) variables
   protected CallData(int index,String name,String value)
   {
      if (index != EXP_CALLVARIABLE) throw new IllegalArgumentException("invalid index: " + index);
      this.index = index;
      eccs.put(name,value);
   }//protected CallData(index,name,value)

   protected CallData(int index,String name,int arrayIndex,String value)
   {
      if (index != EXP_CALLVARIABLE) throw new IllegalArgumentException("invalid index: " + index); 
      this.index = index;
      
      List list;
      Object obj = eccs.get(name);
      if (obj instanceof List)
      {
         list = (List) obj;
      }
      else
      {
         // Preallocates at least ten nulls. For arrayIndex 3 this gives ten slots and set(3) lands
         // inside them; for arrayIndex 15 it gives fifteen, which setSize below grows to sixteen
         // before set(15).
         int size = arrayIndex < 10?10:arrayIndex;
         list = new ArrayList(size);
         for (int ii = 0;ii < size;ii++) list.add(null);
         eccs.put(name,list);
      }//if (obj instanceof List)
      
      // A negative arrayIndex leaves the list unchanged here, and list.set then throws
      // IndexOutOfBoundsException.
      setSize(list,arrayIndex+1);
      list.set(arrayIndex,value);
      
   }//protected CallData(index,name,arrayIndex,value)
   
   public CallData(int index,String value) 
   {
      // Only indices from 0 to VAR_LIST_LENGTH-1 are accepted, so getFieldValue can read the slot
      // back.
      if (index < 0 || index >= VAR_LIST_LENGTH) throw new IllegalArgumentException("invalid index: " + index);
      this.index = index;
      this.values[index] = value;
   }//public CallData(index,value) 
   
   public CallData(Map values)
   {
      Iterator indices = values.keySet().iterator();
      while (indices.hasNext())
      {
         Object obj = indices.next();
         // Keys that are not Integers are ignored.
         if (!(obj instanceof Integer)) continue;
         
         int idx = ((Integer) obj).intValue();
         obj = values.get(obj);
         // A HashMap value becomes the ECC map only under key EXP_CALLVARIABLE; under any other
         // key it is dropped.
         if (obj instanceof HashMap)
         {
            if (idx == EXP_CALLVARIABLE) setEccValues((HashMap) obj);
            continue;
         }//if (obj instanceof HashMap)
         // The remaining values must be Strings with an in-range key; anything else is skipped
         // without error.
         if (!(obj instanceof String)) continue;
         String value = (String) obj;
         if (idx >= 0 &&
             idx < VAR_LIST_LENGTH) this.values[idx] = value;
      }//while (indices.hasNext())
      
      // -1 marks a call data object holding all fields
      this.index = -1;
   }//public CallData(values)

   public int getFieldIndex() {return index;}
   public String getFieldValue() 
   {
      // Objects built as a whole set (-1) or as ECC data have an index outside this range and get
      // null.
      if (index < 0 || index >= VAR_LIST_LENGTH) return null;
      return values[index];
   }//public String getFieldValue() 
   public String[] getFieldValues() {return values;}
   /**
    * Returns the live map itself, and null instead of an empty map.
    */
   public HashMap getEccValues() {return eccs.size() > 0?eccs:null;}
   
   public String getEccValue(String name)
   {
      Object obj = eccs.get(name);
      // A name stored as a list yields null here; the indexed overload reads list elements.
      if (obj instanceof String) return (String) obj;
      return null;
   }//public String getEccValue(name)
   
   public String getEccValue(String name,int arrayIndex) 
   {
      Object obj = eccs.get(name);
      // Matches only ArrayList, which the indexed constructor creates; list.get throws when
      // arrayIndex lies outside the list.
      if (obj instanceof ArrayList) 
      {
         ArrayList list = (ArrayList) obj;
         return (String) list.get(arrayIndex);
      }//if (obj instanceof ArrayList) 
      
      return null;
   }//public String getEccValue(name,arrayIndex)

   public String toString() 
   {
      // An index of -1 lists every field; any other index prints just its own field.
      return (this.index == -1)?toStringValues():toStringValue();
   }//public String toString() 
   
   private String toStringValue() 
   {
      String fieldName;

      // Labels the field by comparing index with each constant in turn; an index that matches none
      // prints as unknown.
      if (index == SCRIPTID)
         fieldName = "script id";
      else if (index == SCRIPTCFG)
         fieldName = "script config";
      else if (index == ANI)
         fieldName = "ani";
      else if (index == CALLER_ENTERED_DIGITS)
         fieldName = "ced";
      else if (index == CALLVAR1)
         fieldName = "callvariable1";
      else if (index == CALLVAR2)
         fieldName = "callvariable2";
      else if (index == CALLVAR3)
         fieldName = "callvariable3";
      else if (index == CALLVAR4)
         fieldName = "callvariable4";
      else if (index == CALLVAR5)
         fieldName = "callvariable5";
      else if (index == CALLVAR6)
         fieldName = "callvariable6";
      else if (index == CALLVAR7)
         fieldName = "callvariable7";
      else if (index == CALLVAR8)
         fieldName = "callvariable8";
      else if (index == CALLVAR9)
         fieldName = "callvariable9";
      else if (index == CALLVAR10)
         fieldName = "callvariable10";
      else if (index == ACCOUNT_NUMBER)
         fieldName = "account no";
      else
         fieldName = "unknown";

      String value = getFieldValue();
      StringBuffer buf = new StringBuffer();
      buf.append("name = ").append(fieldName);
      // Appends the value as stored, with null printed as an empty string.
      buf.append(", value = ").append((value == null)?"":value);

      return buf.toString();

   }//private String toStringValue() 
   
   private String toStringValues() 
   {
      if (values.length == 0) return "no data";

      StringBuffer buf = new StringBuffer();
      for (int ii = 0; ii < values.length; ii++) 
      {
         String fieldName;

         // Indices without a label are skipped entirely rather than printed as unknown.
         if (ii == SCRIPTID)
            fieldName = "script id";
         else if (ii == SCRIPTCFG)
            fieldName = "script config";
         else if (ii == ANI)
            fieldName = "ani";
         else if (ii == CALLER_ENTERED_DIGITS)
            fieldName = "ced";
         else if (ii == CALLVAR1)
            fieldName = "callvariable1";
         else if (ii == CALLVAR2)
            fieldName = "callvariable2";
         else if (ii == CALLVAR3)
            fieldName = "callvariable3";
         else if (ii == CALLVAR4)
            fieldName = "callvariable4";
         else if (ii == CALLVAR5)
            fieldName = "callvariable5";
         else if (ii == CALLVAR6)
            fieldName = "callvariable6";
         else if (ii == CALLVAR7)
            fieldName = "callvariable7";
         else if (ii == CALLVAR8)
            fieldName = "callvariable8";
         else if (ii == CALLVAR9)
            fieldName = "callvariable9";
         else if (ii == CALLVAR10)
            fieldName = "callvariable10";
         else if (ii == ACCOUNT_NUMBER)
            fieldName = "account no";
         else
            continue;

         buf.append("name = ").append(fieldName);
         // Each non-null value passes through LoggerUtil.mask before it is written.
         buf.append(", value = ").append((values[ii] == null)?"":
            LoggerUtil.mask(values[ii]));

         // Adds '|' after each labelled field below ACCOUNT_NUMBER, so no separator follows the
         // account number or any later index.
         if (ii < ACCOUNT_NUMBER) buf.append('|');
      }//for (ii < values.length) 

      return buf.toString();

   }//private String toStringValues() 
   
}//public class CallData

/*
 * Represents one element of an array-valued ECC variable. It keeps the element position so that
 * toString can print the variable name, the index and the list entry stored at that position.
 */
package com.cisco.call;

import java.util.List;

public class ArrayEccCallData extends EccCallData
{
   private int arrayIndex;
   
   public ArrayEccCallData(String name,int arrayIndex,String value) 
   {
      super(name,arrayIndex,value);
      this.arrayIndex = arrayIndex;
   }//public ArrayEccCallData(name,arrayIndex,value) 
   
   public int getArrayIndex() {return arrayIndex;}
   public String toString() 
   {
      String eccValue = "";
      
      Object obj = eccs.get(name);
      // An entry under this name that is not a List prints as an empty value.
      if (obj instanceof List) eccValue = (String) ((List) obj).get(arrayIndex);
      
      StringBuffer buf = new StringBuffer();
      buf.append("name = ").append(name);
      buf.append(", index = ").append(arrayIndex);
      buf.append(", value = ").append(eccValue);
      
      return buf.toString();
   }//public String toString() 
   
}//public class ArrayEccCallData extends EccCallData

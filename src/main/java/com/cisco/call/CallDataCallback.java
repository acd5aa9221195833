/*
 * Declares set and update operations for indexed call data fields, for named ECC variables (single
 * value or array element) and for a whole map of values. Each call passes an origin object along
 * with the data.
 */
package com.cisco.call;

import java.util.Map;

public interface CallDataCallback 
{
   void setCallData(int index,String fieldName,Object origin);
   void updateCallData(int index,String fieldName,Object origin);
   void setExpVariable(String varName,String value,Object origin);
   void updateExpVariable(String varName,String value,Object origin);
   void setExpVariable(String varName,int arrayIndex,String value,Object origin);
   void updateExpVariable(String varName,int arrayIndex,String value,Object origin);
   void setAllCallData(Map values,Object origin);
}//public interface CallDataCallback

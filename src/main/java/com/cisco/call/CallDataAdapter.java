/*
 * Supplies empty bodies for the call data listener callbacks, so a subclass overrides only the
 * events it handles.
 */
package com.cisco.call;

public abstract class CallDataAdapter implements CallDataListener  
{
   public void callDataChanged(CallDataEvent event) {}
   public void callDataEccChanged(CallDataEvent event) {}
   public void allCallDataChanged(CallDataEvent event) {}
   public void callDataUpdated(CallDataEvent event) {}
   public void callDataEccUpdated(CallDataEvent event) {}
}//public abstract class CallDataAdapter implements CallDataListener

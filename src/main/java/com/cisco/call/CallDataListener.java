package com.cisco.call;

import com.cisco.event.EventListener;

/**
 * CallDataListener receives changes in the colledtion of CallVars and
 * CallEccVars of a CallData instance.
 * <p>
 * It also receives updates on the call data.
 * 
 * @see com.cisco.call.CallData
 * 
 */
public interface CallDataListener extends EventListener
{
    /**
     * Called when the application call variable values have changed.
     * 
     * @param e
     *            describes the status change in the calldata
     * @see CallDataEvent
     */
    void callDataChanged( CallDataEvent e );

    /**
     * Called when the extended call variable values have changed.
     * 
     * @param e
     *            describes the status change in the calldata
     * @see CallDataEvent
     */
    void callDataEccChanged( CallDataEvent e );

    /**
     * Called when all the call variable values have changed.
     * 
     * @param e
     *            describes the status change in the calldata
     * @see CallDataEvent
     */
    void allCallDataChanged( CallDataEvent e );

    /**
     * Called when the application call variable values have been updated.
     * 
     * @param e
     *            describes the changes to the call variables
     * @see CallDataEvent
     */
    void callDataUpdated( CallDataEvent e );

    /**
     * Called when the extended call variable values have been updated.
     * 
     * @param e
     *            describes the changes to the call variables
     * @see CallDataEvent
     */
    void callDataEccUpdated( CallDataEvent e );

}

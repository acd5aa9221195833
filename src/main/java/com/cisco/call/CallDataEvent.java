package com.cisco.call;

import com.cisco.event.Event;
import com.cisco.event.EventListener;
import com.cisco.event.EventListenerMap;
import com.cisco.event.SingleThreadModel;

/**
 * CallDataEvent encapsulates the id, source, and if available, info of
 * CallData event notifications.
 * 
 * @see com.cisco.call.CallDataListener
 */
public class CallDataEvent extends Event implements SingleThreadModel
{

    /**
     * CALLDATA_FIRST and CALLDATA_LAST bound the range the constructor accepts. A new id above 5
     * needs CALLDATA_LAST raised, or the constructor rejects it.
     */
    public static final int CALLDATA_FIRST = 1;

    /**
     * The user is notified of changes to the call's application data. The
     * listener is notified via the callDataChanged method of the
     * CallDataListener.
     */
    public static final int CALLDATA_CHANGED = 1;

    /**
     * The user is notified of changes to the call's extended call context. The
     * listener is notified via the callDataEccChanged method of the
     * CallDataListener.
     */
    public static final int CALLDATA_ECC_CHANGED = 2;

    /**
     * The user is notified of changes to the call's application and extended
     * call context data. The listener is notified via the allCallDataChanged
     * method of the CallDataListener.
     */
    public static final int ALLCALLDATA_CHANGED = 3;

    /**
     * The user is notified of updates to the call's application data. The
     * listener is notified via the callDataUpdated method of the
     * CallDataListener.
     */
    public static final int CALLDATA_UPDATED = 4;

    /**
     * The user is notified of updates to the call's extended call context
     * data. The listener is notified via the callDataEccUpdated method of the
     * CallDataListener.
     */
    public static final int CALLDATA_ECC_UPDATED = 5;

    /**
     * Must equal the highest event id, currently CALLDATA_ECC_UPDATED.
     */
    public static final int CALLDATA_LAST = 5;

    /** @serial */
    private final CallData calldata;

    /** Parent call that CallData belongs to */
    private final Object sourceId;

    /** @serial */
    private final Object info;

    /** No Argument Constructor. */
    private CallDataEvent()
    {
        // Final fields must be assigned in every constructor, so this one sets all three to null.
        calldata = null;
        sourceId = null;
        info = null;
    }

    /**
     * Constructs a CallDataEvent object with the specified source object, id
     * and sourceId.
     * 
     * @param source
     *            associated with event notification
     * @param id
     *            of the event
     * @param sourceId
     *            of the event
     */
    public CallDataEvent( CallData source, int id, Object sourceId )
    {
        this( source, id, sourceId, null );
    }

    /**
     * Constructs a CallDataEvent object with the specified source object, id,
     * sourceId and info.
     * 
     * @param source
     *            associated with event notification
     * @param id
     *            of the event
     * @param sourceId
     *            of the event
     * @param info
     *            associated with the event
     */

    public CallDataEvent( CallData source, int id, Object sourceId, Object info )
    {
        // The call to super must come first, so the id is checked only after the base event is
        // built. An id outside 1 to 5 still throws before any field is set.
        super( source, id );
        if ( id < CALLDATA_FIRST || id > CALLDATA_LAST )
        {
            throw new IllegalArgumentException( "invalid CallDataEvent identifier: "
                    + id );
        }
        this.calldata = source;
        this.sourceId = sourceId;
        this.info = info;
    }

    /**
     * Accesses the CallData source associated with this event notification.
     * 
     * @return CallData object
     */
    public final CallData getCallData()
    {
        return (CallData)getSource();
    }

    /**
     * Accesses the source id associated with this event notification.
     * 
     * @return source id
     */
    public Object getSourceId()
    {
        return sourceId;
    }

    /**
     * Accesses the information or object associated with the
     * CallVar/CallEccVar collection.
     * 
     * @return info Object
     */
    public Object getInfo()
    {
        return info;
    }

    /**
     * Dispatches this event to another event listener.
     * 
     * @param listener
     *            to dispatch event to
     * @param generator
     *            listener map of the event
     */
    protected void dispatchEvent( EventListener listener,
                                  EventListenerMap generator )
    {
        if ( listener instanceof CallDataListener )
        {
            final CallDataListener l = (CallDataListener)listener;
            // Each id maps to one listener method. Listeners of other types, and any id without a
            // case, go to the base dispatch.
            switch ( id )
            {
            case CALLDATA_CHANGED:
                l.callDataChanged( this );
                break;
            case CALLDATA_ECC_CHANGED:
                l.callDataEccChanged( this );
                break;
            case ALLCALLDATA_CHANGED:
                l.allCallDataChanged( this );
                break;
            case CALLDATA_UPDATED:
                l.callDataUpdated( this );
                break;
            case CALLDATA_ECC_UPDATED:
                l.callDataEccUpdated( this );
                break;
            default:
                super.dispatchEvent( listener, generator );
                break;
            }
        }
        else
        {
            super.dispatchEvent( listener, generator );
        }
    }

    /**
     * Returns the parameter string of this event instance.
     * 
     * @return string representing the event
     */
    public String paramString()
    {
        // Ids 1 to 5 get a named text; any other id returns the "unknown id" form.
        final String endmsg = sourceId + " " + calldata;
        switch ( id )
        {
        case CALLDATA_CHANGED:
            return "CALLDATA_CHANGED: for " + endmsg;
        case CALLDATA_ECC_CHANGED:
            return "CALLDATA_ECC_CHANGED: for " + endmsg;
        case ALLCALLDATA_CHANGED:
            return "ALLCALLDATA_CHANGED: for " + endmsg;
        case CALLDATA_UPDATED:
            return "CALLDATA_UPDATED: for " + endmsg;
        case CALLDATA_ECC_UPDATED:
            return "CALLDATA_ECC_UPDATED: for " + endmsg;
        default:
            return ( "unknown id: " + id );
        }
    }
}

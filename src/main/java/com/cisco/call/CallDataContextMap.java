package com.cisco.call;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.util.Collections;

import java.util.HashMap;
import java.util.Map;

/**
 * CallDataContextMap is a collection of CallDataContexts indexed by the
 * implID of the call.
 * 
 * @see com.cisco.call.CallDataContext
 */
public class CallDataContextMap
{
    /**
     * Singleton persistent instance of CallDataContextMap.
     */
    static private CallDataContextMap instance = new CallDataContextMap();

    /**
     * The CallDataContexts are stored in a HashMap.
     */
    private Map map;

    /**
     * Field initializers run before the constructor body, so the log exists before any method can
     * use it.
     */
    private final Log log = Log.getLog( "ENG" );

    /**
     * Constructs a CallDataContextMap.
     * <p/>
     * Private constructor to ensure singleton instance.
     */
    private CallDataContextMap()
    {
        // Compound steps below lock on this map object, so every check-then-act in this class must
        // also lock on map to stay atomic with the others.
        map = Collections.synchronizedMap( new HashMap( 10 ) );
    }

    /**
     * Returns the singleton instance.
     * 
     * @return singleton instance of CallDataContextMap
     */
    public static CallDataContextMap instance()
    {
        return instance;
    }

    /**
     * Returns the associated context in the CallDataContextMap.
     * 
     * @param implId
     *            identifies the call
     * @return associated CallDataContext or null if not found
     */
    public CallDataContext get( String implId )
    {

        if ( implId == null )
            throw new IllegalArgumentException( "'implId' argument is null" );

        // Returns null when nothing is stored under implId, and also when a null context was
        // stored through create.
        return (CallDataContext)map.get( implId );
    }

    /**
     * Return an existing or newly created CallDataContext in the
     * CallDataContextMap.
     * 
     * @param param
     *            default parameters for the call
     * @param implId
     *            identifies the call
     * @return associated or created CallDataContext
     */
    public CallDataContext get( CallDataParameters param, String implId )
    {

        if ( implId == null )
            throw new IllegalArgumentException( "'implId' argument is null" );
        if ( param == null )
            throw new IllegalArgumentException( "'param' argument is null" );

        CallDataContext context = null;

        // Holding the lock across containsKey, new and put means two callers with the same implId
        // get the same context, not two.
        synchronized ( map )
        {
            if ( map.containsKey( implId ) )
                context = (CallDataContext)map.get( implId );
            else
            {
                context = new CallDataContext( param, implId );
                map.put( implId, context );
            }
        }

        return context;
    }

    /**
     * Creates a CallDataContext in the CallDataContextMap.
     * <p/>
     * Only creates the context if there isn't already a context for this implId
     * 
     * @param context
     *            associated with the call
     * @param implId
     *            identifies the call
     */
    public void create( CallDataContext context, String implId )
    {
        if ( implId == null )
            throw new IllegalArgumentException( "'implId' argument is null" );

        // A null context is stored as given; containsKey then returns true while get returns null.
        synchronized ( map )
        {
            // An existing entry is never replaced here; use replaceKey or remove first.
            if ( !map.containsKey( implId ) )
                map.put( implId, context );
        }
    }

    /**
     * Removes the associated CallDataContext from the CallDataContextMap.
     * 
     * @param implId
     *            identifies the CallDataContext to be removed
     */
    public void remove( String implId )
    {

        if ( implId == null )
            throw new IllegalArgumentException( "'implId' argument is null" );

        synchronized ( map )
        {
            map.remove( implId );
        }
    }

    /**
     * Returns true if the CallDataContextMap contains implId.
     * 
     * @param implId
     *            identifies a CallDataContext
     * @return true if the CallDataContextMap contains context
     */
    public boolean containsKey( String implId )
    {

        if ( implId == null )
            throw new IllegalArgumentException( "'implId' argument is null" );

        return map.containsKey( implId );
    }

    public void replaceKey( String oldKey, String newKey )
    {
        // With preserve false, any context already under newKey is overwritten by the one moved
        // from oldKey.
        replaceKey( oldKey, newKey, false );
    }

    /**
     * Moves the CallDataContext from oldKey to newKey.
     * 
     * @param oldKey
     *            the old implId which identified the CallDataContext
     * @param newKey
     *            the new implId which identifies the CallDataContext
     * @param preserve
     *            if true, an existing context under newKey is kept and the
     *            context under oldKey is dropped
     */
	public void replaceKey( String oldKey, String newKey, boolean preserve )
	{
	        if(log.isEnabled(LogLevels.XDEBUG5)){
            log.debug(LogLevels.XDEBUG5,"CallDataContextMap's replaceKey called with oldKey :" +oldKey+", newKey :"+newKey+", preserve :"+preserve);
        }
		if ( oldKey == null )
			throw new IllegalArgumentException( "'oldImplId' argument is null" );

		if ( newKey == null )
			throw new IllegalArgumentException( "'newImplId' argument is null" );

		// Equal keys return at once; otherwise the remove and put below would leave the same entry
		// but still rewrite its source id.
		if ( oldKey.equals( newKey ) )
			return;

		synchronized ( map )
		{
			// If oldKey is absent nothing changes, even when newKey holds a context.
			if ( map.containsKey( oldKey ) )
			{
				if ( !preserve )
				{
					// The context's source id is updated to newKey so the context agrees with the
					// key it is stored under.
					CallDataContext context = (CallDataContext)map.remove( oldKey );
					context.setSourceID( newKey );
	                if(log.isEnabled(LogLevels.XDEBUG5)){
	                    log.debug(LogLevels.XDEBUG5,"New source id for context in CallDataContextMap's replaceKey is :"+newKey);
	                }
					map.put( newKey, context );
				}
				else if ( !map.containsKey( newKey ) )
				{
					CallDataContext context = (CallDataContext)map.remove( oldKey );
					context.setSourceID( newKey );
	                if(log.isEnabled(LogLevels.XDEBUG5)){
	                    log.debug(LogLevels.XDEBUG5,"New source id for context in CallDataContextMap's replaceKey is :"+newKey);
	                }
					map.put( newKey, context );
				}
				else
					map.remove( oldKey );
			}
		}
	}

    

    /**
     * Debugging output of CallDataContextMap contents
     */
    public String toString()
    {
        return "CallDataContextMap is :" + map;
    }

}

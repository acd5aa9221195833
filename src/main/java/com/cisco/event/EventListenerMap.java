package com.cisco.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds listeners by event class, and delivers an event to every listener registered for its
 * class or a superclass.
 */
public class EventListenerMap
{
    private final Map listeners = new HashMap ();

    /**
     * Registers a listener for events of the given class and its subclasses.
     * 
     * @param l listener to register
     * @param eventClass class of the events
     */
    public synchronized void addEventListener (EventListener l, Class eventClass)
    {
        List list = (List) listeners.get (eventClass);
        if (list == null)
        {
            list = new ArrayList ();
            listeners.put (eventClass, list);
        }
        list.add (l);
    }

    /**
     * Delivers the event, through its dispatchEvent, to every listener registered for its class
     * or a superclass.
     * 
     * @param event event to deliver
     */
    public void dispatchEvent (Event event)
    {
        List targets = new ArrayList ();
        synchronized (this)
        {
            for (Class c = event.getClass (); c != null; c = c.getSuperclass ())
            {
                List list = (List) listeners.get (c);
                if (list != null)
                {
                    targets.addAll (list);
                }
            }
        }
        for (Iterator i = targets.iterator (); i.hasNext ();)
        {
            event.dispatchEvent ((EventListener) i.next (), this);
        }
    }
}

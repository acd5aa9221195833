package com.cisco.event;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Delivers posted events to their listeners on one daemon thread, in posting order. Posting
 * returns at once.
 */
public class EventQueue
{
    private final EventListenerMap listeners = new EventListenerMap ();

    private final BlockingQueue events = new LinkedBlockingQueue ();

    /**
     * Constructs the queue and starts its delivery thread.
     */
    public EventQueue ()
    {
        Thread thread = new Thread (this::deliver, "EventQueue");
        thread.setDaemon (true);
        thread.start ();
    }

    /**
     * Registers a listener for events of the given class and its subclasses.
     * 
     * @param l listener to register
     * @param eventClass class of the events
     */
    public void addEventListener (EventListener l, Class eventClass)
    {
        listeners.addEventListener (l, eventClass);
    }

    /**
     * Queues an event for delivery.
     * 
     * @param event event to deliver
     */
    public void postEvent (Event event)
    {
        events.add (event);
    }

    private void deliver ()
    {
        while (true)
        {
            Event event;
            try
            {
                event = (Event) events.take ();
            }
            catch (InterruptedException e)
            {
                return;
            }
            try
            {
                listeners.dispatchEvent (event);
            }
            catch (RuntimeException e)
            {
                // a failing listener must not stop the delivery of later events
                Logger.getLogger (EventQueue.class.getName ()).log (Level.WARNING, "delivery of " + event + " failed", e);
            }
        }
    }
}

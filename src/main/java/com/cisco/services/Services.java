package com.cisco.services;

import com.cisco.event.EventQueue;

/**
 * The services shared by the whole process.
 */
public class Services
{
    private static final Services services = new Services ();

    private final EventQueue eventQueue = new EventQueue ();

    private Services ()
    {
    }

    /**
     * Returns the one instance.
     * 
     * @return the services
     */
    public static Services getServices ()
    {
        return services;
    }

    /**
     * Returns the event queue of the process.
     * 
     * @return the event queue
     */
    public EventQueue getEventQueue ()
    {
        return eventQueue;
    }
}

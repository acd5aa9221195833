package com.cisco.event;

/**
 * Base class of the events posted to the event queue.
 */
public class Event
{
    private Object source;

    /** Identifies the kind of event. */
    protected int id;

    /**
     * Constructs an event without source.
     */
    protected Event ()
    {
    }

    /**
     * Constructs an event.
     * 
     * @param source object the event is about
     * @param id kind of event
     */
    public Event (Object source, int id)
    {
        this.source = source;
        this.id = id;
    }

    /**
     * Returns the object the event is about.
     * 
     * @return the source
     */
    public Object getSource ()
    {
        return source;
    }

    /**
     * Delivers this event to the listener. The base class delivers nothing; a subclass delivers to
     * its own listener type.
     * 
     * @param listener to deliver the event to
     * @param generator listener map that delivers the event
     */
    protected void dispatchEvent (EventListener listener, EventListenerMap generator)
    {
    }

    /**
     * Returns the parameter string of this event.
     * 
     * @return string describing the event
     */
    public String paramString ()
    {
        return "id = " + id;
    }

    /**
     * Returns the class name and the parameter string of this event.
     * 
     * @return string describing the event
     */
    public String toString ()
    {
        return getClass ().getName () + "[" + paramString () + "]";
    }
}

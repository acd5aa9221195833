package com.cisco.channel;

import com.cisco.contact.Contact;

/**
 * Base class of the channels of a call.
 */
public abstract class Channel
{
    /** State of a channel that is not in use. */
    public static final int IDLE = 0;

    private int state;

    private Contact contact;

    /**
     * Sets the state of this channel.
     * 
     * @param state new state
     */
    protected void setState (int state)
    {
        this.state = state;
    }

    /**
     * Returns the call this channel serves.
     * 
     * @return the contact, or null if none is attached
     */
    public Contact getContact ()
    {
        return contact;
    }

    /**
     * Attaches this channel to a call.
     * 
     * @param contact the call this channel serves
     */
    public void setContact (Contact contact)
    {
        this.contact = contact;
    }
}

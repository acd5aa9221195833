package com.cisco.contact;

/**
 * A call, known by its implementation id.
 */
public class Contact
{
    private final String implId;

    /**
     * Constructs a contact.
     * 
     * @param implId identifies the call
     */
    public Contact (String implId)
    {
        this.implId = implId;
    }

    /**
     * Returns the implementation id of the call.
     * 
     * @return implementation id
     */
    public String getImplId ()
    {
        return implId;
    }
}

package com.cisco.lang;

/**
 * Holds one value and a modified flag. Setting the value leaves the flag alone.
 */
public class TrackableObject
{
    private Object object;

    private boolean modified;

    /**
     * Returns the value.
     * 
     * @return the value
     */
    public Object getObject ()
    {
        return object;
    }

    /**
     * Sets the value.
     * 
     * @param object new value
     */
    public void setObject (Object object)
    {
        this.object = object;
    }

    /**
     * Tells whether the value is flagged as modified.
     * 
     * @return the modified flag
     */
    public boolean isModified ()
    {
        return modified;
    }

    /**
     * Sets the modified flag.
     * 
     * @param modified new flag
     */
    public void setModified (boolean modified)
    {
        this.modified = modified;
    }
}

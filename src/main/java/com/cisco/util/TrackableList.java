package com.cisco.util;

import java.util.List;
import java.util.ListIterator;

/**
 * A list that keeps a modified flag per element. Adding an element, or setting it to a different
 * value, flags it.
 */
public interface TrackableList extends List
{
    /**
     * Tells whether the element at index is flagged as modified.
     * 
     * @param index index of the element
     * @return the element's flag
     */
    public boolean isModified (int index);

    /**
     * Sets the modified flag of the element at index.
     * 
     * @param index index of the element
     * @param modified new flag
     */
    public void setModified (int index, boolean modified);

    /**
     * Tells whether any element is flagged as modified.
     * 
     * @return true if an element is flagged
     */
    public boolean isModified ();

    /**
     * Sets the modified flag of every element.
     * 
     * @param modified new flag
     */
    public void setModified (boolean modified);

    /**
     * Returns a list iterator over every element, or over the flagged elements only. Its
     * nextIndex() is the list index of the next element it returns.
     * 
     * @param modifiedOnly true to walk the flagged elements only
     * @return the iterator
     */
    public ListIterator listIterator (boolean modifiedOnly);
}

package com.cisco.util;

import java.util.Iterator;
import java.util.Set;

/**
 * The entry set of a TrackableMap.
 */
public interface TrackableSet extends Set
{
    /**
     * Returns an iterator of TrackableMap.TrackableEntry items, over every entry or over the
     * entries of flagged keys only.
     * 
     * @param modifiedOnly true to walk the entries of flagged keys only
     * @return the iterator
     */
    public Iterator iterator (boolean modifiedOnly);
}

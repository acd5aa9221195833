package com.cisco.util;

import java.util.Map;

/**
 * A map that keeps a modified flag per key. Putting a new key, or a different value under a key,
 * flags the key. Its entrySet() is a TrackableSet.
 */
public interface TrackableMap extends Map
{
    /**
     * An entry of a TrackableMap.
     */
    public interface TrackableEntry extends Map.Entry
    {
    }

    /**
     * Sets the modified flag of a key.
     * 
     * @param key key of the entry
     * @param modified new flag
     */
    public void setModified (Object key, boolean modified);

    /**
     * Sets the modified flag of every key.
     * 
     * @param modified new flag
     */
    public void setModified (boolean modified);
}

/*
 * Wraps a hash map and a set of flagged keys. A key enters the set when put adds it or changes its
 * value, and leaves it on removal, clear or an explicit unflag. entrySet returns a fresh view
 * whose iterators copy the current entries into immutable entries, either all of them or only
 * those with flagged keys, so a walk is not disturbed by later puts.
 */
package com.cisco.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A hash map that keeps a modified flag per key.
 */
public class TrackableHashMap extends AbstractMap implements TrackableMap
{
    private final HashMap map;

    /**
     * setModified(key, true) adds a key whether or not the map holds it. Only keys present in map
     * show up in the entry set's iterators.
     */
    private final HashSet modified = new HashSet ();

    /**
     * Constructs an empty map.
     * 
     * @param initialCapacity initial capacity of the map
     */
    public TrackableHashMap (int initialCapacity)
    {
        map = new HashMap (initialCapacity);
    }

    public int size ()
    {
        return map.size ();
    }

    public boolean containsKey (Object key)
    {
        return map.containsKey (key);
    }

    public Object get (Object key)
    {
        return map.get (key);
    }

    /**
     * Puts a value, flagging the key if it is new or its value changes.
     */
    public Object put (Object key, Object value)
    {
        // Checked before put because the key is always present afterwards. This way a new key
        // stored with a null value, where old is also null, is still flagged.
        boolean isNew = !map.containsKey (key);
        Object old = map.put (key, value);
        if (isNew || !Objects.equals (old, value))
        {
            modified.add (key);
        }
        return old;
    }

    public Object remove (Object key)
    {
        modified.remove (key);
        return map.remove (key);
    }

    public void clear ()
    {
        map.clear ();
        modified.clear ();
    }

    public void setModified (Object key, boolean modified)
    {
        if (modified)
        {
            this.modified.add (key);
        }
        else
        {
            this.modified.remove (key);
        }
    }

    public void setModified (boolean modified)
    {
        // Clearing first makes setModified(true) flag exactly the current keys and
        // setModified(false) leave none.
        this.modified.clear ();
        if (modified)
        {
            this.modified.addAll (map.keySet ());
        }
    }

    /**
     * Returns the entries as a TrackableSet.
     */
    public Set entrySet ()
    {
        return new EntrySet ();
    }

    private class EntrySet extends AbstractSet implements TrackableSet
    {
        public int size ()
        {
            return map.size ();
        }

        public Iterator iterator ()
        {
            return iterator (false);
        }

        /**
         * Iterates over a snapshot of the entries; the entries cannot be changed through it.
         */
        public Iterator iterator (boolean modifiedOnly)
        {
            // Each Entry copies its key and value at this moment, and the list is wrapped
            // read-only, so the iterator's remove throws UnsupportedOperationException.
            // AbstractMap methods built on entrySet, such as equals and toString, also go through
            // this copy.
            List entries = new ArrayList (map.size ());
            for (Iterator i = map.entrySet ().iterator (); i.hasNext ();)
            {
                Map.Entry e = (Map.Entry) i.next ();
                if (!modifiedOnly || modified.contains (e.getKey ()))
                {
                    entries.add (new Entry (e));
                }
            }
            return java.util.Collections.unmodifiableList (entries).iterator ();
        }
    }

    private static class Entry extends AbstractMap.SimpleImmutableEntry implements TrackableEntry
    {
        Entry (Map.Entry e)
        {
            super (e);
        }
    }
}

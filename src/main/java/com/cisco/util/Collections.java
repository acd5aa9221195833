package com.cisco.util;

import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.RandomAccess;
import java.util.Set;

/**
 * Wrappers of collections: those of java.util.Collections, and synchronized wrappers of the
 * trackable collections. A synchronized wrapper locks itself on every call; hold its lock while
 * iterating or doing compound steps.
 */
public class Collections
{
    /**
     * Returns a synchronized list backed by the given list.
     * 
     * @param list list to wrap
     * @return the synchronized list
     */
    public static List synchronizedList (List list)
    {
        return java.util.Collections.synchronizedList (list);
    }

    /**
     * Returns a synchronized map backed by the given map.
     * 
     * @param map map to wrap
     * @return the synchronized map
     */
    public static Map synchronizedMap (Map map)
    {
        return java.util.Collections.synchronizedMap (map);
    }

    /**
     * Returns a read-only view of the given list.
     * 
     * @param list list to wrap
     * @return the read-only list
     */
    public static List unmodifiableList (List list)
    {
        return java.util.Collections.unmodifiableList (list);
    }

    /**
     * Returns a read-only view of the given map.
     * 
     * @param map map to wrap
     * @return the read-only map
     */
    public static Map unmodifiableMap (Map map)
    {
        return java.util.Collections.unmodifiableMap (map);
    }

    /**
     * Returns a synchronized trackable list backed by the given list.
     * 
     * @param list list to wrap
     * @return the synchronized list
     */
    public static TrackableList synchronizedTrackableList (TrackableList list)
    {
        return new SynchronizedTrackableList (list);
    }

    /**
     * Returns a synchronized trackable map backed by the given map.
     * 
     * @param map map to wrap
     * @return the synchronized map
     */
    public static TrackableMap synchronizedTrackableMap (TrackableMap map)
    {
        return new SynchronizedTrackableMap (map);
    }

    private static class SynchronizedTrackableList extends AbstractList implements TrackableList, RandomAccess
    {
        private final TrackableList list;

        SynchronizedTrackableList (TrackableList list)
        {
            this.list = list;
        }

        public synchronized Object get (int index)
        {
            return list.get (index);
        }

        public synchronized int size ()
        {
            return list.size ();
        }

        public synchronized Object set (int index, Object element)
        {
            return list.set (index, element);
        }

        public synchronized boolean add (Object element)
        {
            return list.add (element);
        }

        public synchronized void add (int index, Object element)
        {
            list.add (index, element);
        }

        public synchronized Object remove (int index)
        {
            return list.remove (index);
        }

        public synchronized void clear ()
        {
            list.clear ();
        }

        public synchronized boolean isModified (int index)
        {
            return list.isModified (index);
        }

        public synchronized void setModified (int index, boolean modified)
        {
            list.setModified (index, modified);
        }

        public synchronized boolean isModified ()
        {
            return list.isModified ();
        }

        public synchronized void setModified (boolean modified)
        {
            list.setModified (modified);
        }

        public synchronized ListIterator listIterator (boolean modifiedOnly)
        {
            return list.listIterator (modifiedOnly);
        }
    }

    private static class SynchronizedTrackableMap extends AbstractMap implements TrackableMap
    {
        private final TrackableMap map;

        SynchronizedTrackableMap (TrackableMap map)
        {
            this.map = map;
        }

        public synchronized int size ()
        {
            return map.size ();
        }

        public synchronized boolean containsKey (Object key)
        {
            return map.containsKey (key);
        }

        public synchronized Object get (Object key)
        {
            return map.get (key);
        }

        public synchronized Object put (Object key, Object value)
        {
            return map.put (key, value);
        }

        public synchronized Object remove (Object key)
        {
            return map.remove (key);
        }

        public synchronized void clear ()
        {
            map.clear ();
        }

        public synchronized void setModified (Object key, boolean modified)
        {
            map.setModified (key, modified);
        }

        public synchronized void setModified (boolean modified)
        {
            map.setModified (modified);
        }

        public synchronized Set entrySet ()
        {
            return map.entrySet ();
        }
    }
}

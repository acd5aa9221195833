/*
 * Keeps a list of values and, in a parallel list of the same length, one Boolean flag per element
 * that records whether the element was changed. Inserting an element flags it, and replacing one
 * flags it only when the new value differs by Objects.equals. Removing drops the value and its
 * flag together, so index i of both lists describes the same element. Flags are read and set per
 * index or all at once, listIterator(true) walks only the flagged positions, and clone gives a
 * copy whose flags change independently.
 */
package com.cisco.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Objects;
import java.util.RandomAccess;

/**
 * An array list that keeps a modified flag per element.
 */
public class TrackableArrayList extends AbstractList implements TrackableList, RandomAccess, Cloneable
{
    private final ArrayList values;

    /**
     * Holds only the canonical Boolean.TRUE and Boolean.FALSE instances, since Boolean.valueOf
     * returns those. isModified compares with == and relies on that.
     */
    private final ArrayList flags;

    /**
     * Constructs an empty list.
     * 
     * @param initialCapacity initial capacity of the list
     */
    public TrackableArrayList (int initialCapacity)
    {
        values = new ArrayList (initialCapacity);
        flags = new ArrayList (initialCapacity);
    }

    public Object get (int index)
    {
        return values.get (index);
    }

    public int size ()
    {
        return values.size ();
    }

    /**
     * Replaces the element at index, flagging it if the value changes.
     */
    public Object set (int index, Object element)
    {
        Object old = values.set (index, element);
        if (!Objects.equals (old, element))
        {
            flags.set (index, Boolean.TRUE);
        }
        return old;
    }

    /**
     * Inserts a flagged element at index.
     */
    public void add (int index, Object element)
    {
        values.add (index, element);
        flags.add (index, Boolean.TRUE);
        // Counting structural changes lets the iterators inherited from AbstractList fail fast.
        // The inherited add(Object) and clear also reach this method and remove, which keeps the
        // flags in step with the values.
        modCount++;
    }

    public Object remove (int index)
    {
        // The flag is removed first, so an out-of-range index throws here before either list has
        // changed.
        flags.remove (index);
        modCount++;
        return values.remove (index);
    }

    public boolean isModified (int index)
    {
        return flags.get (index) == Boolean.TRUE;
    }

    public void setModified (int index, boolean modified)
    {
        flags.set (index, Boolean.valueOf (modified));
    }

    public boolean isModified ()
    {
        // An empty list has no flags, so this gives false.
        return flags.contains (Boolean.TRUE);
    }

    public void setModified (boolean modified)
    {
        java.util.Collections.fill (flags, Boolean.valueOf (modified));
    }

    public ListIterator listIterator (boolean modifiedOnly)
    {
        if (!modifiedOnly)
        {
            return listIterator ();
        }
        // The flagged indices are captured now, in ascending order. Later flag changes do not
        // alter which positions are visited, though next and previous read the value held at that
        // index when they are called. For flags [true, false, true], indices starts with 0 and 2,
        // and end is 2.
        final int[] indices = new int[size ()];
        int count = 0;
        for (int ii = 0; ii < size (); ii++)
        {
            if (isModified (ii))
            {
                indices[count++] = ii;
            }
        }
        final int end = count;
        // walks the flagged indices; the list itself cannot be changed through it
        return new ListIterator ()
        {
            private int cursor = 0;

            public boolean hasNext ()
            {
                return cursor < end;
            }

            public Object next ()
            {
                if (!hasNext ())
                {
                    throw new java.util.NoSuchElementException ();
                }
                return get (indices[cursor++]);
            }

            public int nextIndex ()
            {
                // With indices 0 and 2 in a list of three, nextIndex gives 0, then 2 after one
                // next, then size() = 3 once both have been returned.
                return hasNext () ? indices[cursor] : size ();
            }

            public boolean hasPrevious ()
            {
                return cursor > 0;
            }

            public Object previous ()
            {
                if (!hasPrevious ())
                {
                    throw new java.util.NoSuchElementException ();
                }
                return get (indices[--cursor]);
            }

            public int previousIndex ()
            {
                return hasPrevious () ? indices[cursor - 1] : -1;
            }

            public void remove ()
            {
                throw new UnsupportedOperationException ();
            }

            public void set (Object o)
            {
                throw new UnsupportedOperationException ();
            }

            public void add (Object o)
            {
                throw new UnsupportedOperationException ();
            }
        };
    }

    /**
     * Returns a list with the same values and its own copy of the flags.
     */
    public Object clone ()
    {
        TrackableArrayList copy = new TrackableArrayList (size ());
        // addAll copies element references, so the copy shares the value objects but owns its
        // lists. A flag changed on one list does not show in the other.
        copy.values.addAll (values);
        copy.flags.addAll (flags);
        return copy;
    }
}

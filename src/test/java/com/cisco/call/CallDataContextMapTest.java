/*
 * Exercises the context registry returned by CallDataContextMap.instance(): get with only an id
 * looks a context up, get with parameters creates it on first use, create adds only when the key
 * is free, and replaceKey moves an entry to a new key. Each test uses its own key names and
 * removes what it created at the end, so entries do not reach other tests that use the same
 * registry.
 */
package com.cisco.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CallDataContextMapTest
{
    private final CallDataContextMap map = CallDataContextMap.instance ();

    @Test
    public void registry () throws InterruptedException
    {
        assertNull (map.get ("reg-1"));
        // The first get with parameters creates and stores the context. A second get with the same
        // key returns that same object rather than a new one.
        CallDataContext created = map.get (CallDataContextTest.PARAM, "reg-1");
        assertSame (created, map.get (CallDataContextTest.PARAM, "reg-1"));
        assertSame (created, map.get ("reg-1"));

        CallDataContext other = new CallDataContext (CallDataContextTest.PARAM, "reg-2");
        // Calling create again for a key that is already taken leaves the first context in place,
        // so "reg-2" still maps to other.
        map.create (other, "reg-2");
        map.create (new CallDataContext (CallDataContextTest.PARAM, "reg-2"), "reg-2");
        assertSame (other, map.get ("reg-2"));
        map.remove ("reg-2");
        assertFalse (map.containsKey ("reg-2"));

        // The recorder keeps only events whose source id is "reg-3". The event caught after the
        // re-key shows that replaceKey also gives the moved context its new source id.
        EventRecorder events = new EventRecorder ("reg-3");
        CallDataContext.addCallDataListener (events);
        map.replaceKey ("reg-1", "reg-3");
        assertFalse (map.containsKey ("reg-1"));
        assertSame (created, map.get ("reg-3"));
        created.setVariable (CallDataConstants.ANI, "a");
        assertEquals ("a", events.next ("callDataChanged").getCallData ().getFieldValue ());
        map.remove ("reg-3");
    }

    @Test
    public void replaceKeyWithAndWithoutPreserve ()
    {
        // Both keys are filled first, so the preserve flag decides which context "new-1" holds
        // afterwards.
        map.get (CallDataContextTest.PARAM, "old-1");
        CallDataContext kept = map.get (CallDataContextTest.PARAM, "new-1");
        // With preserve set to true, the context already at "new-1" stays, and the "old-1" entry
        // is dropped.
        map.replaceKey ("old-1", "new-1", true);
        assertFalse (map.containsKey ("old-1"));
        assertSame (kept, map.get ("new-1"));

        CallDataContext moved = map.get (CallDataContextTest.PARAM, "old-1");
        // With preserve set to false, the moved context takes the new key, and its toString
        // reports the new source id.
        map.replaceKey ("old-1", "new-1", false);
        assertFalse (map.containsKey ("old-1"));
        assertSame (moved, map.get ("new-1"));
        assertTrue (moved.toString (), moved.toString ().contains ("sourceId =new-1"));

        // Re-keying from a key that is not present changes nothing at the target key.
        map.replaceKey ("absent", "new-1");
        assertSame (moved, map.get ("new-1"));
        map.remove ("new-1");
    }
}

/*
 * Tests CallDataContext: sixteen indexed fields whose values split into comma-separated tokens,
 * named expanded call variables held either as one value or as an array, bulk set and merge,
 * callbacks, listener events, copying between contexts, and reset. setUp takes a context from the
 * shared map under "ctx-" plus the test method name and registers an EventRecorder for that id, so
 * events raised for other ids are ignored. tearDown removes the entry so the next test starts from
 * a new context.
 */
package com.cisco.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

public class CallDataContextTest implements CallDataConstants
{
    /**
     * Only the separator is given. The comma is what splits a value into the tokens that the
     * token-index forms of get and set work on.
     */
    static final CallDataParameters PARAM = new CallDataParameters ()
    {
        public String getSeparator ()
        {
            return ",";
        }
    };

    @Rule
    public TestName name = new TestName ();

    private String id;

    private CallDataContext ctx;

    private EventRecorder events;

    @Before
    public void setUp ()
    {
        // Building the id from the method name gives each test its own context and its own event
        // filter.
        id = "ctx-" + name.getMethodName ();
        ctx = CallDataContextMap.instance ().get (PARAM, id);
        events = new EventRecorder (id);
        // The listener is added through a static method and is never removed here, so the recorder
        // filters events on id.
        CallDataContext.addCallDataListener (events);
    }

    @After
    public void tearDown ()
    {
        CallDataContextMap.instance ().remove (id);
    }

    @Test
    public void fieldsOfACall ()
    {
        ctx.setVariable (SCRIPTID, "script");
        // The form with a third argument, the info, still stores the value like the plain form.
        ctx.setVariable (ANI, "4085551234", "info");
        ctx.setVariable (CALLVAR1, "v1");
        ctx.setVariable (CALLVAR10, "v10");
        ctx.setVariable (ACCOUNT_NUMBER, "acc");

        assertEquals ("4085551234", ctx.getVariable (ANI));
        assertEquals ("v10", ctx.getVariable (CALLVAR10));
        // The array has 16 slots. The expected list shows SCRIPTID at 0, ANI at 2, CALLVAR1 at 4,
        // CALLVAR10 at 13 and ACCOUNT_NUMBER at 14.
        String[] all = ctx.getVariables ();
        assertEquals (Arrays.asList ("script", null, "4085551234", null, "v1", null, null, null, null,
            null, null, null, null, "v10", "acc", null), Arrays.asList (all));
        // Valid indices run from 0 to 15. Both -1 and 16 must raise IllegalArgumentException.
        for (int bad : new int[] {-1, 16})
        {
            try
            {
                ctx.setVariable (bad, "x");
                fail ("index " + bad + " accepted");
            }
            catch (IllegalArgumentException expected)
            {
            }
        }
    }

    @Test
    public void tokensOfAField ()
    {
        ctx.setVariable (CALLVAR1, "a,b,c");
        // Setting token 1 of "a,b,c" replaces only the middle token. Reading token 3 of a
        // three-token value gives null.
        ctx.setVariable (CALLVAR1, "X", 1);
        assertEquals ("a,X,c", ctx.getVariable (CALLVAR1));
        assertEquals ("c", ctx.getVariable (CALLVAR1, 2));
        assertNull (ctx.getVariable (CALLVAR1, 3));
    }

    @Test
    public void expandedCallVariables ()
    {
        ctx.setExpVariable ("NAME", "Ann");
        // Setting token 1 of the one-value variable "Ann" appends a token, which gives "Ann,Lee".
        ctx.setExpVariable ("NAME", "Lee", 1);
        assertEquals ("Ann,Lee", ctx.getExpVariable ("NAME"));
        assertEquals ("Lee", ctx.getExpCallVariable ("NAME", 1));

        ctx.setExpVariable ("ARR", 0, "a,b");
        ctx.setExpVariable ("ARR", 0, "X", 1);
        // Element 12 can be set while elements 1 to 11 are never set. Element 13 reads as null,
        // and the one-value lookup for "ARR" is null because array and one-value variables are
        // looked up separately.
        ctx.setExpVariable ("ARR", 12, "last", "info");
        assertEquals ("a,X", ctx.getExpVariable ("ARR", 0));
        assertEquals ("X", ctx.getExpVariable ("ARR", 0, 1));
        assertEquals ("last", ctx.getExpVariable ("ARR", 12));
        assertNull (ctx.getExpVariable ("ARR", 13));
        assertNull (ctx.getExpVariable ("ARR"));

        // The change is made through the returned map, but the context still reads "a,X", so the
        // returned list is not the stored one.
        HashMap copy = ctx.getExpVariables ();
        ((List) copy.get ("ARR")).set (0, "changed");
        assertEquals ("a,X", ctx.getExpVariable ("ARR", 0));

        ctx.removeExpVariable ("NAME");
        assertNull (ctx.getExpVariable ("NAME"));
        assertEquals ("last", ctx.getExpVariable ("ARR", 12));
        ctx.removeExpVariables ();
        assertTrue (ctx.getExpVariables ().isEmpty ());
    }

    @Test
    public void bulkSet ()
    {
        // Element 1 is set before the bulk call, so the null at that position in the incoming list
        // can be seen to leave "b" alone.
        ctx.setExpVariable ("NUMBER", 1, "b");
        HashMap eccs = new HashMap ();
        eccs.put ("NAME", "n");
        eccs.put ("NUMBER", Arrays.asList ("1", null, "3"));
        Map values = new HashMap ();
        values.put (ANI_INTEGER, "ani");
        // The bulk map holds field values under their Integer keys and the map of expanded
        // variables under EXP_CALLVARIABLE_INTEGER.
        values.put (EXP_CALLVARIABLE_INTEGER, eccs);
        ctx.setVariables (values);
        assertEquals ("ani", ctx.getVariable (ANI));
        assertEquals ("n", ctx.getExpVariable ("NAME"));
        assertEquals ("1", ctx.getExpVariable ("NUMBER", 0));
        assertEquals ("b", ctx.getExpVariable ("NUMBER", 1));

        // The entries are applied in order. In CallVar, -1 sets the whole value and 1 then
        // replaces token 1, giving "a,X". In EccVar the third argument is the token and the fourth
        // is the array element, with -1 meaning no element: "Z" replaces element 1, "W" becomes
        // its token 1, giving "Z,W", and element 2 keeps "3".
        Vector vars = new Vector ();
        vars.add (new CallVar (CALLVAR2, "a,b", -1));
        vars.add (new CallVar (CALLVAR2, "X", 1));
        vars.add (new EccVar ("NAME", "Y", 1, -1));
        vars.add (new EccVar ("NUMBER", "Z", -1, 1));
        vars.add (new EccVar ("NUMBER", "W", 1, 1));
        ctx.setVariables (vars);
        assertEquals ("a,X", ctx.getVariable (CALLVAR2));
        assertEquals ("n,Y", ctx.getExpVariable ("NAME"));
        assertEquals ("Z,W", ctx.getExpVariable ("NUMBER", 1));
        assertEquals ("3", ctx.getExpVariable ("NUMBER", 2));
    }

    @Test
    public void updatesPostUpdateEvents () throws InterruptedException
    {
        ctx.updateVariable (CALLVAR2, "u");
        // An update with null changes nothing and posts no event. The next event after the "u"
        // update is the expanded-variable one.
        ctx.updateVariable (CALLVAR2, null);
        ctx.updateExpVariable ("S", "v");
        ctx.updateExpVariable ("A", 1, "w");
        assertEquals ("u", ctx.getVariable (CALLVAR2));
        assertEquals ("v", ctx.getExpVariable ("S"));
        assertEquals ("w", ctx.getExpVariable ("A", 1));

        CallDataEvent e = events.next ("callDataUpdated");
        assertEquals (CALLVAR2, e.getCallData ().getFieldIndex ());
        assertEquals ("u", e.getCallData ().getFieldValue ());
        // The update methods take no info argument, so the info on the event is null.
        assertNull (e.getInfo ());
        e = events.next ("callDataEccUpdated");
        assertEquals ("v", e.getCallData ().getEccValue ("S"));
        assertNull (e.getInfo ());
        e = events.next ("callDataEccUpdated");
        assertEquals ("w", e.getCallData ().getEccValue ("A", 1));
    }

    /** Records each call as one line; the class decides whether addCallback replaces it. */
    static class Recorder implements CallDataCallback
    {
        /**
         * The lines are kept in call order so that the whole sequence can be compared with one
         * list.
         */
        final List calls = new ArrayList ();

        public void setCallData (int index, String fieldName, Object origin)
        {
            // The expected lines, such as "set 2=a", show that the String argument carries the new
            // value.
            calls.add ("set " + index + "=" + fieldName);
        }

        public void updateCallData (int index, String fieldName, Object origin)
        {
            calls.add ("update " + index + "=" + fieldName);
        }

        public void setExpVariable (String varName, String value, Object origin)
        {
            calls.add ("setExp " + varName + "=" + value);
        }

        public void updateExpVariable (String varName, String value, Object origin)
        {
            calls.add ("updateExp " + varName + "=" + value);
        }

        public void setExpVariable (String varName, int arrayIndex, String value, Object origin)
        {
            calls.add ("setExp " + varName + "[" + arrayIndex + "]=" + value);
        }

        public void updateExpVariable (String varName, int arrayIndex, String value, Object origin)
        {
            calls.add ("updateExp " + varName + "[" + arrayIndex + "]=" + value);
        }

        public void setAllCallData (Map values, Object origin)
        {
            // The line holds the map's own string form, for example "{2=c}".
            calls.add ("setAll " + values);
        }
    }

    @Test
    public void callbacks ()
    {
        Recorder replaced = new Recorder ();
        Recorder first = new Recorder ();
        Recorder second = new Recorder ();
        // Only replaced is added with the one-argument form before first. Its empty record shows
        // that the one-argument addCallback replaces the earlier callback.
        ctx.addCallback (replaced);
        ctx.addCallback (first);
        // With true, second is added next to first, and both must receive the same seven calls in
        // the same order.
        ctx.addCallback (second, true);

        ctx.setVariable (ANI, "a");
        ctx.updateVariable (ANI, "b");
        ctx.setExpVariable ("S", "s");
        ctx.updateExpVariable ("S", "t");
        ctx.setExpVariable ("A", 1, "x");
        ctx.updateExpVariable ("A", 1, "y");
        Map values = new HashMap ();
        values.put (ANI_INTEGER, "c");
        // A bulk set reaches callbacks once through setAllCallData, not once for each field.
        ctx.setVariables (values);

        List expected = Arrays.asList ("set 2=a", "update 2=b", "setExp S=s", "updateExp S=t",
            "setExp A[1]=x", "updateExp A[1]=y", "setAll {2=c}");
        assertTrue (replaced.calls.isEmpty ());
        assertEquals (expected, first.calls);
        assertEquals (expected, second.calls);
    }

    @Test
    public void eventsReachListeners () throws InterruptedException
    {
        // Each kind of change goes to its own listener method. An info given to setVariable or
        // setVariables comes back from getInfo on the event.
        ctx.setVariable (ANI, "a", "info");
        ctx.setExpVariable ("S", "s");
        ctx.setExpVariable ("A", 2, "x");
        Map values = new HashMap ();
        values.put (CALLVAR1_INTEGER, "c");
        ctx.setVariables (values, "bulk");

        CallDataEvent e = events.next ("callDataChanged");
        assertEquals ("a", e.getCallData ().getFieldValue ());
        assertEquals ("info", e.getInfo ());
        e = events.next ("callDataEccChanged");
        // A one-value change carries EccCallData and an array-element change carries
        // ArrayEccCallData with its index, here 2.
        assertEquals ("S", ((EccCallData) e.getCallData ()).getName ());
        e = events.next ("callDataEccChanged");
        assertEquals (2, ((ArrayEccCallData) e.getCallData ()).getArrayIndex ());
        e = events.next ("allCallDataChanged");
        // The bulk event carries the full field array, indexed by the field constants.
        assertEquals ("c", e.getCallData ().getFieldValues ()[CALLVAR1]);
        assertEquals ("bulk", e.getInfo ());
    }

    @Test
    public void copyAndMerge ()
    {
        // The source is built directly and never stored in the map.
        CallDataContext source = new CallDataContext (PARAM, "source");
        source.setVariable (ANI, "secret");
        source.setExpVariable ("S", "s");
        source.setMultiWrapUp (Arrays.asList ("w"));
        ctx.setVariable (ANI, "old");
        StringBuffer trace = new StringBuffer ();
        // With overwrite set to true, fields, expanded variables and the wrap-up list are all
        // copied. The trace names the field and its index but contains neither the old value nor
        // the new one.
        CallDataContext.copyCallData (source, ctx, null, true, trace);
        assertEquals ("secret", ctx.getVariable (ANI));
        assertEquals ("s", ctx.getExpVariable ("S"));
        assertEquals (Arrays.asList ("w"), ctx.getMultiWrapUp ());
        assertTrue (trace.toString (), trace.indexOf ("ANI(index=2) is changed to") >= 0);
        assertFalse (trace.toString (), trace.indexOf ("secret") >= 0 || trace.indexOf ("old") >= 0);

        HashMap eccs = new HashMap ();
        eccs.put ("S", "merged");
        eccs.put ("A", Arrays.asList ("x"));
        trace.setLength (0);
        // The merge trace reports that S changed without printing the value "merged".
        ctx.mergeExpVariables (eccs, null, trace);
        assertEquals ("merged", ctx.getExpVariable ("S"));
        assertEquals ("x", ctx.getExpVariable ("A", 0));
        assertTrue (trace.toString (), trace.indexOf ("S: value changed to ") >= 0);
        assertFalse (trace.toString (), trace.indexOf ("merged") >= 0);
    }

    @Test
    public void copyWithoutOverwriteFillsOnlyEmptyFields ()
    {
        CallDataContext source = new CallDataContext (PARAM, "source");
        source.setVariable (ANI, "new ani");
        source.setVariable (CALLVAR1, "new 1");
        source.setVariable (CALLVAR2, "new 2");
        source.setExpVariable ("S", "s");
        ctx.setVariable (ANI, "kept");
        ctx.setVariable (CALLVAR1, "");
        // With overwrite set to false, only fields that are null or empty get the source value.
        // "kept" stays, the empty CALLVAR1 and the unset CALLVAR2 are filled, and expanded
        // variables are not copied in this mode.
        CallDataContext.copyCallData (source, ctx, null, false, null);
        assertEquals ("kept", ctx.getVariable (ANI));
        assertEquals ("new 1", ctx.getVariable (CALLVAR1));
        assertEquals ("new 2", ctx.getVariable (CALLVAR2));
        assertNull (ctx.getExpVariable ("S"));
    }

    @Test
    public void contextLife ()
    {
        ctx.setVariable (ANI, "a");
        ctx.setVariable (CALLVAR3, "c");
        ctx.setExpVariable ("S", "s");
        List wrapup = Arrays.asList ("line 1", "line 2");
        ctx.setMultiWrapUp (wrapup);
        // The same list object is stored, not a copy of it.
        assertSame (wrapup, ctx.getMultiWrapUp ());
        assertTrue (ctx.toString (), ctx.toString ().contains ("sourceId =" + id));
        assertTrue (ctx.toString (), ctx.toString ().contains ("S=s"));

        // initialize clears all 16 fields, the expanded variables and the wrap-up list, and the
        // context can still be written to afterwards.
        ctx.initialize ();
        assertEquals (Arrays.asList (new String[16]), Arrays.asList (ctx.getVariables ()));
        assertTrue (ctx.getExpVariables ().isEmpty ());
        assertNull (ctx.getMultiWrapUp ());
        ctx.setVariable (CALLVAR10, "after");
        assertEquals ("after", ctx.getVariable (CALLVAR10));
    }

    @Test
    public void getParameterAndGetToken ()
    {
        // The context and a channel built with the same parameters must give the same result for
        // each case.
        CallDataChannel channel = new CallDataChannel (PARAM);
        String[][] cases = {
            // current value, new value, token index, result
            {"a,b,c", "X", "0", "X,b,c"},
            {"a,b,c", "X", "1", "a,X,c"},
            {"a,b,c", "X", "2", "a,b,X"},
            {"a,b,c", "X", "3", "a,b,c,X"},
            {"a,b,c", "X", "5", "a,b,c,,,X"},
            {"a", "X", "0", "X"},
            {"", "X", "0", "X"},
            {"", "X", "2", ",,X"},
            {null, "X", "1", ",X"},
            {"a,b", null, "1", null}};
        // Each case traced: token 5 of "a,b,c" pads with empty tokens to "a,b,c,,,X", a null
        // current value acts as empty so token 1 gives ",X", and a null new value gives null for
        // the whole value.
        for (String[] c : cases)
        {
            int tokenIndex = Integer.parseInt (c[2]);
            assertEquals (Arrays.toString (c), c[3], ctx.getParameter (c[0], c[1], tokenIndex));
            assertEquals (Arrays.toString (c), c[3], channel.getParameter (c[0], c[1], tokenIndex));
        }

        ctx.setVariable (CALLVAR1, "a,b,c");
        assertEquals ("a", ctx.getVariable (CALLVAR1, 0));
        assertEquals ("c", ctx.getVariable (CALLVAR1, 2));
        assertNull (ctx.getVariable (CALLVAR1, 3));
        // In line with the last case, writing null into token 1 clears the whole field.
        ctx.setVariable (CALLVAR1, null, 1);
        assertNull (ctx.getVariable (CALLVAR1));
    }

    @Test
    public void emptyTokens ()
    {
        // Empty tokens keep their position: token 1 of "a,,c" is "" and not null.
        ctx.setVariable (CALLVAR1, "a,,c");
        assertEquals ("", ctx.getVariable (CALLVAR1, 1));
        assertEquals ("c", ctx.getVariable (CALLVAR1, 2));
        ctx.setVariable (CALLVAR1, "B", 1);
        assertEquals ("a,B,c", ctx.getVariable (CALLVAR1));
        // Writing "" into the last token keeps the trailing separator, which gives "a,B,".
        ctx.setVariable (CALLVAR1, "", 2);
        assertEquals ("a,B,", ctx.getVariable (CALLVAR1));
        assertEquals ("", ctx.getVariable (CALLVAR1, 2));
    }

    @Test
    public void mergesNeverClearAndAppendLongerLists ()
    {
        ctx.setVariable (ANI, "ani");
        ctx.setExpVariable ("S", "s");
        ctx.setExpVariable ("A", 0, "a");
        ctx.setExpVariable ("A", 1, "b");
        HashMap eccs = new HashMap ();
        eccs.put ("S", null);
        eccs.put ("A", Arrays.asList (null, "y", null, null, null, null, null, null, null, null, "k"));
        Map values = new HashMap ();
        values.put (ANI_INTEGER, null);
        values.put (EXP_CALLVARIABLE_INTEGER, eccs);
        // Null values in a bulk set never clear anything: ANI and S keep their values, and null
        // list entries skip their element. A list longer than the stored one extends the array, so
        // element 10 becomes "k".
        ctx.setVariables (values);
        assertEquals ("ani", ctx.getVariable (ANI));
        assertEquals ("s", ctx.getExpVariable ("S"));
        assertEquals ("a", ctx.getExpVariable ("A", 0));
        assertEquals ("y", ctx.getExpVariable ("A", 1));
        assertEquals ("k", ctx.getExpVariable ("A", 10));

        eccs.put ("A", Arrays.asList (null, "z", null, null, null, null, null, null, null, null, null, "m"));
        // mergeExpVariables follows the same rules. Element 1 becomes "z", the null at 10 keeps
        // "k", and the longer list adds "m" at 11.
        ctx.mergeExpVariables (eccs, null);
        assertEquals ("s", ctx.getExpVariable ("S"));
        assertEquals ("a", ctx.getExpVariable ("A", 0));
        assertEquals ("z", ctx.getExpVariable ("A", 1));
        assertEquals ("k", ctx.getExpVariable ("A", 10));
        assertEquals ("m", ctx.getExpVariable ("A", 11));
    }
}

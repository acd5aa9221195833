/*
 * Checks CallDataChannel through its public calls: how values are stored and tokenized, which
 * calls flag a value as modified and which only store it, which events reach a listener, and which
 * arguments are refused. It also checks how a reset hands out the flagged values while clearing
 * them. Each test builds its own id from the running method's name, uses it for the contact and
 * the EventRecorder, and registers that recorder as a listener before the test body runs. One test
 * reads the ECC variables repeatedly while another thread keeps adding to them.
 */
package com.cisco.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.contact.Contact;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

public class CallDataChannelTest
{
    @Rule
    public TestName name = new TestName ();

    private String id;

    private CallDataChannel channel;

    private EventRecorder events;

    @Before
    public void setUp ()
    {
        // TestName supplies the running method's name, so each test gets a distinct id, such as
        // channel-channelFields.
        id = "channel-" + name.getMethodName ();
        channel = new CallDataChannel (CallDataContextTest.PARAM);
        events = new EventRecorder (id);
        CallDataChannel.addCallDataListener (events);
    }

    /** Collects the sorted names of an iterator of TrackableMap entries. */
    private static String names (Iterator entries)
    {
        TreeSet names = new TreeSet ();
        while (entries.hasNext ())
        {
            names.add (((Map.Entry) entries.next ()).getKey ());
        }
        return names.toString ();
    }

    @Test
    public void channelFields () throws InterruptedException
    {
        // Set before any contact is attached. The value still lands at index 2 of getVariables,
        // yet the first recorded event is the CALLVAR1 change below.
        channel.setVariable (CallDataChannel.ANI, "before contact");
        channel.setContact (new Contact (id));
        channel.setVariable (CallDataChannel.CALLVAR1, "a,b", "info");
        // Replaces token 1 of "a,b" to give "a,X", which assumes the shared parameters split on
        // commas.
        channel.setVariable (CallDataChannel.CALLVAR1, "X", 1);
        channel.updateVariable (CallDataChannel.WRAPUP_DATA, "wrap");
        Map values = new HashMap ();
        values.put (CallDataChannel.ACCOUNT_NUMBER_INTEGER, "acc");
        channel.setVariables (values);

        assertEquals ("a,X", channel.getVariable (CallDataChannel.CALLVAR1));
        // The values array has sixteen slots, indices 0 to 15: ANI sits at 2, CALLVAR1 at 4,
        // ACCOUNT_NUMBER_INTEGER at 14 and WRAPUP_DATA at 15. Index 16 is refused in
        // channelChecks.
        assertEquals (Arrays.asList (null, null, "before contact", null, "a,X", null, null, null, null,
            null, null, null, null, null, "acc", "wrap"), Arrays.asList (channel.getVariables ()));
        // Events are expected in call order. The info passed with the first CALLVAR1 set travels
        // on its event, updateVariable also posts callDataChanged, and setVariables posts one
        // allCallDataChanged that carries the whole value array.
        CallDataEvent e = events.next ("callDataChanged");
        assertEquals ("a,b", e.getCallData ().getFieldValue ());
        assertEquals ("info", e.getInfo ());
        assertEquals ("a,X", events.next ("callDataChanged").getCallData ().getFieldValue ());
        assertEquals ("wrap", events.next ("callDataChanged").getCallData ().getFieldValue ());
        assertEquals ("acc", events.next ("allCallDataChanged").getCallData ().getFieldValues ()[14]);
    }

    @Test
    public void changeTracking ()
    {
        channel.setVariable (CallDataChannel.CALLVAR2, "set");
        // updateVariable stores a value without flagging it, so CALLVAR3 and the digits read back
        // but are not reported as modified. Only a later setVariable flags the digits, and
        // clearModFlag removes that flag again.
        channel.updateVariable (CallDataChannel.CALLVAR3, "updated");
        channel.updateVariable (CallDataChannel.CALLER_ENTERED_DIGITS, "123");
        assertEquals ("123", channel.getVariable (CallDataChannel.CALLER_ENTERED_DIGITS));
        assertNull (channel.getModifiedVariable (CallDataChannel.CALLER_ENTERED_DIGITS));
        channel.setVariable (CallDataChannel.CALLER_ENTERED_DIGITS, "456");
        assertEquals ("456", channel.getModifiedVariable (CallDataChannel.CALLER_ENTERED_DIGITS));
        channel.clearModFlag (CallDataChannel.CALLER_ENTERED_DIGITS);
        assertNull (channel.getModifiedVariable (CallDataChannel.CALLER_ENTERED_DIGITS));

        assertEquals ("set", channel.getModifiedVariable (CallDataChannel.CALLVAR2));
        assertNull (channel.getModifiedVariable (CallDataChannel.CALLVAR3));
        // The modified call variable array has ten slots and holds only CALLVAR2, at index 1,
        // because CALLVAR3 was only updated.
        assertEquals (Arrays.asList (null, "set", null, null, null, null, null, null, null, null),
            Arrays.asList (channel.getModifiedCallVariables ()));

        channel.setExpVariable ("SET", "s");
        channel.updateExpVariable ("UPDATED", "u");
        channel.setExpVariable ("ARR", 1, "x");
        channel.updateExpVariable ("UPDATED_ARR", 1, "y");
        // ECC variables follow the same rule: the set scalar and the set array element are
        // flagged, and the updated ones are not. names() sorts the keys.
        assertEquals ("[ARR, SET]", names (channel.getModifiedExpVariables ()));
    }

    @Test
    public void channelEcc () throws InterruptedException
    {
        channel.setContact (new Contact (id));
        channel.setExpVariable ("NAME", "Ann");
        // Setting token 1 of a one-token value appends it, so NAME reads back as its two tokens
        // joined by a comma.
        channel.setExpVariable ("NAME", "Lee", 1);
        channel.updateExpVariable ("CITY", "Oslo");
        channel.setExpVariable ("NUMBER", 1, "a,b");
        channel.setExpVariable ("NUMBER", 1, "X", 1);
        channel.updateExpVariable ("NUMBER", 2, "u");
        channel.setExpVariableList ("LIST", Arrays.asList ("p", "q"));
        assertEquals ("Ann,Lee", channel.getExpVariable ("NAME"));
        assertEquals ("Oslo", channel.getExpVariable ("CITY"));
        assertEquals ("a,X", channel.getExpVariable ("NUMBER", 1));
        assertEquals ("u", channel.getExpVariable ("NUMBER", 2));
        // An array element that was never set reads as null rather than throwing.
        assertNull (channel.getExpVariable ("NUMBER", 20));
        assertEquals (Arrays.asList ("p", "q"), channel.getExpVariableList ("LIST").subList (0, 2));
        Map all = channel.getAllExpVariables ();
        assertEquals ("Oslo", all.get ("CITY"));
        assertEquals ("a,X", ((List) all.get ("NUMBER")).get (1));
        // The first ECC event carries NAME's value from the first set, before the second token was
        // added.
        assertEquals ("Ann", ((EccCallData) events.next ("callDataEccChanged").getCallData ()).getEccValue ("NAME"));

        // resetExpVariables replaces the whole ECC set with the given items. CITY and LIST
        // disappear, and nothing is left flagged.
        channel.resetExpVariables (Arrays.asList (new EccCallData ("NAME", "x"),
            new ArrayEccCallData ("NUMBER", 1, "7")).iterator ());
        assertEquals ("x", channel.getExpVariable ("NAME"));
        assertEquals ("7", channel.getExpVariable ("NUMBER", 1));
        assertNull (channel.getExpVariable ("CITY"));
        assertNull (channel.getExpVariableList ("LIST"));
        assertFalse (channel.getModifiedExpVariables ().hasNext ());
    }

    @Test
    public void allExpVariablesWhileAnotherThreadSets () throws InterruptedException
    {
        Thread writer = new Thread (() -> {
            for (int ii = 0; ii < 20000; ii++)
            {
                channel.setExpVariable ("K" + ii, "v");
            }
        });
        writer.start ();
        // The reader loops only while the writer runs, and an exception from getAllExpVariables
        // here fails the test. The final count checks that all 20000 distinct keys were kept.
        while (writer.isAlive ())
        {
            channel.getAllExpVariables ();
        }
        writer.join ();
        assertEquals (20000, channel.getAllExpVariables ().size ());
    }

    @Test
    public void channelChecks ()
    {
        channel.setExpVariable ("SCALAR", "s");
        channel.setExpVariable ("ARRAY", 0, "a");
        char[] chars = new char[211];
        Arrays.fill (chars, 'x');
        String long211 = new String (chars);
        // For CALLVAR1, 40 characters are accepted and 41 refused. For ECC values, 210 characters
        // are accepted and 211 refused.
        String long41 = long211.substring (0, 41);
        channel.setVariable (CallDataChannel.CALLVAR1, long41.substring (1));
        channel.setExpVariable ("OK", long211.substring (1));

        // The refused cases are over-long values, an index on a scalar, no index on an array, and
        // the variable ids -1 and 16.
        Runnable[] refused = {
            () -> channel.setVariable (CallDataChannel.CALLVAR1, long41),
            () -> channel.setExpVariable ("SCALAR", long211),
            () -> channel.setExpVariable ("ARRAY", 0, long211),
            () -> channel.setExpVariable ("SCALAR", 0, "a"),
            () -> channel.getExpVariable ("SCALAR", 0),
            () -> channel.setExpVariable ("ARRAY", "a"),
            () -> channel.getExpVariable ("ARRAY"),
            () -> channel.setVariable (-1, "a"),
            () -> channel.setVariable (16, "a")};
        for (int ii = 0; ii < refused.length; ii++)
        {
            try
            {
                refused[ii].run ();
                // fail throws AssertionError, which the catch below does not take, so an accepted
                // case ends the test.
                fail ("case " + ii + " accepted");
            }
            catch (IllegalArgumentException expected)
            {
            }
        }
        // The refused calls left the earlier values in place.
        assertEquals ("s", channel.getExpVariable ("SCALAR"));
        assertEquals ("a", channel.getExpVariable ("ARRAY", 0));
    }

    @Test
    public void resetClearsFlagsWhileItsCopyKeepsThem ()
    {
        channel.setVariable (CallDataChannel.CALLVAR1, "v");
        channel.setExpVariable ("S", "s");
        channel.setExpVariable ("A", 1, "x");
        // Slot 0 holds the modified call variables, with CALLVAR1 at index 0. Slot 1 holds an
        // iterator over copies of the flagged ECC entries.
        Object[] modified = channel.getAllModifiedVariablesAndReset ();

        assertEquals ("v", ((String[]) modified[0])[0]);
        Iterator copy = (Iterator) modified[1];
        Map copied = new HashMap ();
        while (copy.hasNext ())
        {
            Map.Entry e = (Map.Entry) copy.next ();
            copied.put (e.getKey (), e.getValue ());
        }
        assertEquals ("s", copied.get ("S"));
        // The copy keeps the array element's flag even though the reset has cleared the channel's
        // own flags.
        assertTrue (((com.cisco.util.TrackableList) copied.get ("A")).isModified (1));

        assertNull (channel.getModifiedCallVariables ());
        assertFalse (channel.getModifiedExpVariables ().hasNext ());
        // Setting the same value again leaves A unflagged; only a different value flags it.
        channel.setExpVariable ("A", 1, "x");
        assertFalse (channel.getModifiedExpVariables ().hasNext ());
        channel.setExpVariable ("A", 1, "y");
        assertEquals ("[A]", names (channel.getModifiedExpVariables ()));
    }
}

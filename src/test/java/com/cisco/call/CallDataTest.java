/*
 * Tests the value holders that events carry, CallData, EccCallData and ArrayEccCallData, along
 * with the id range CallDataEvent accepts. It checks what each holder returns and how toString
 * shows or hides values: the bulk form leaves out the ANI value, and an expanded variable shows
 * its value masked.
 */
package com.cisco.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class CallDataTest implements CallDataConstants
{
    @Test
    public void callDataValues ()
    {
        // The one-field constructor keeps that field's value. Its toString shows the field name
        // and the value in clear.
        CallData ani = new CallData (ANI, "4085551234");
        assertEquals ("4085551234", ani.getFieldValue ());
        assertEquals ("name = ani, value = 4085551234", ani.toString ());

        HashMap eccs = new HashMap ();
        eccs.put ("S", "s");
        Map values = new HashMap ();
        values.put (ANI_INTEGER, "1234");
        values.put (CALLVAR1_INTEGER, "v");
        values.put (EXP_CALLVARIABLE_INTEGER, eccs);
        // A holder built from a map has no single field, so getFieldValue is null. Field values
        // come back in an array indexed by the constants, and expanded variables come from the
        // EXP_CALLVARIABLE_INTEGER entry.
        CallData all = new CallData (values);
        assertNull (all.getFieldValue ());
        assertEquals ("v", all.getFieldValues ()[CALLVAR1]);
        assertEquals ("s", all.getEccValue ("S"));
        String text = all.toString ();
        // The ANI value "1234" must not appear anywhere in the bulk text, and the text starts with
        // the script id entry.
        assertEquals (text, -1, text.indexOf ("1234"));
        assertEquals (text, 0, text.indexOf ("name = script id, value = |"));

        EccCallData ecc = new EccCallData ("NAME", "Ann");
        assertEquals ("Ann", ecc.getEccValue ("NAME"));
        // The value of an expanded variable prints masked as "***".
        assertEquals ("name = NAME, value = ***", ecc.toString ());

        ArrayEccCallData element = new ArrayEccCallData ("NUMBER", 12, "7");
        // An array element answers only for its own index: 12 gives "7", and 0 gives null.
        assertEquals ("7", element.getEccValue ("NUMBER", 12));
        assertNull (element.getEccValue ("NUMBER", 0));
        assertEquals ("name = NUMBER, index = 12, value = 7", element.toString ());
    }

    @Test
    public void eventIdRange ()
    {
        CallData data = new CallData (ANI, "a");
        // Both ends of the range from CALLDATA_FIRST to CALLDATA_LAST are accepted. One below or
        // one above throws IllegalArgumentException.
        new CallDataEvent (data, CallDataEvent.CALLDATA_FIRST, "id");
        new CallDataEvent (data, CallDataEvent.CALLDATA_LAST, "id");
        for (int bad : new int[] {CallDataEvent.CALLDATA_FIRST - 1, CallDataEvent.CALLDATA_LAST + 1})
        {
            try
            {
                new CallDataEvent (data, bad, "id");
                fail ("id " + bad + " accepted");
            }
            catch (IllegalArgumentException expected)
            {
            }
        }
    }
}

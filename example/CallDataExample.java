/*
 * Walks one call's data through two access paths: a context looked up by call id, whose plain,
 * tokenized and ECC variables are set and read back, and a channel attached to the same id, whose
 * changed call variables are printed. A listener registered before any change counts each
 * callDataChanged and callDataEccChanged callback down on one latch. Main then waits for six
 * callbacks before it returns.
 */
import com.cisco.call.CallDataAdapter;
import com.cisco.call.CallDataChannel;
import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.call.CallDataEvent;
import com.cisco.call.CallDataParameters;
import com.cisco.contact.Contact;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Shows the call data of one call in use: a context from the registry, a listener of its events,
 * and a channel that tracks the changed call variables.
 */
public class CallDataExample
{
    public static void main (String[] args) throws InterruptedException
    {
        // The indexed set and get calls on this context treat a variable as tokens between
        // occurrences of the separator returned here.
        CallDataParameters param = new CallDataParameters ()
        {
            public String getSeparator ()
            {
                return ",";
            }
        };
        // six changes below post an event each
        final CountDownLatch events = new CountDownLatch (6);
        // Registered before the first change so that callbacks posted by the sets below reach it.
        // Both callbacks count down the same latch, so the six may arrive in any mix of plain and
        // ECC changes.
        CallDataContext.addCallDataListener (new CallDataAdapter ()
        {
            public void callDataChanged (CallDataEvent e)
            {
                System.out.println ("event: " + e.getSourceId () + " " + e.getCallData ());
                events.countDown ();
            }

            public void callDataEccChanged (CallDataEvent e)
            {
                System.out.println ("event: " + e.getSourceId () + " ECC " + e.getCallData ());
                events.countDown ();
            }
        });

        CallDataContext context = CallDataContextMap.instance ().get (param, "call-1");
        context.setVariable (CallDataContext.ANI, "4085551234");
        context.setVariable (CallDataContext.CALLVAR1, "gold,en,sales");
        context.setVariable (CallDataContext.CALLVAR1, "fr", 1);
        context.setExpVariable ("CUSTOMER", "Ann");
        context.setExpVariable ("ORDERS", 2, "A-17");
        System.out.println ("ANI: " + context.getVariable (CallDataContext.ANI));
        System.out.println ("call variable 1: " + context.getVariable (CallDataContext.CALLVAR1)
            + ", its token 1: " + context.getVariable (CallDataContext.CALLVAR1, 1));
        System.out.println ("CUSTOMER: " + context.getExpVariable ("CUSTOMER")
            + ", ORDERS[2]: " + context.getExpVariable ("ORDERS", 2));

        CallDataChannel channel = new CallDataChannel (param);
        channel.setContact (new Contact ("call-1"));
        channel.setVariable (CallDataChannel.CALLVAR3, "priority");
        System.out.println ("modified call variables: "
            + Arrays.toString (channel.getModifiedCallVariables ()));

        // await returns false if the count has not reached zero within five seconds. The run then
        // reports how many callbacks never came and exits with status 1.
        if (!events.await (5, TimeUnit.SECONDS))
        {
            System.out.println ("missing events: " + events.getCount ());
            System.exit (1);
        }
    }
}

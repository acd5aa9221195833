package com.cisco.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Collects the events of one source id, each with the listener method it came through.
 */
class EventRecorder extends CallDataAdapter
{
    private final Object sourceId;

    private final BlockingQueue received = new LinkedBlockingQueue ();

    EventRecorder (Object sourceId)
    {
        this.sourceId = sourceId;
    }

    /**
     * Waits up to five seconds for the next event and checks the method it came through.
     */
    CallDataEvent next (String method) throws InterruptedException
    {
        Object[] r = (Object[]) received.poll (5, TimeUnit.SECONDS);
        assertNotNull ("no " + method + " event", r);
        assertEquals (method, r[0]);
        return (CallDataEvent) r[1];
    }

    private void add (String method, CallDataEvent e)
    {
        if (sourceId.equals (e.getSourceId ()))
        {
            received.add (new Object[] {method, e});
        }
    }

    public void callDataChanged (CallDataEvent e)
    {
        add ("callDataChanged", e);
    }

    public void callDataEccChanged (CallDataEvent e)
    {
        add ("callDataEccChanged", e);
    }

    public void allCallDataChanged (CallDataEvent e)
    {
        add ("allCallDataChanged", e);
    }

    public void callDataUpdated (CallDataEvent e)
    {
        add ("callDataUpdated", e);
    }

    public void callDataEccUpdated (CallDataEvent e)
    {
        add ("callDataEccUpdated", e);
    }
}

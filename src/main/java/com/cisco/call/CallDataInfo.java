/*
 * Bundles a resource object, a list of strings and a boolean flag, set once by the constructor and
 * afterwards only read through the three getters.
 */
package com.cisco.call;

import java.util.List;

public class CallDataInfo
{

    private Object resource;
    private List<String> agentMultiWrapupData;
    private boolean bSetCallData;

    public CallDataInfo( Object resource,
                         List<String> agentMultiWrapupData,
                         boolean bSetCallData )
    {
        this.resource = resource;
        // The caller's list reference is stored as is, so later changes to that list show through.
        this.agentMultiWrapupData = agentMultiWrapupData;
        this.bSetCallData = bSetCallData;
    }

    public List<String> getAgentMultiWrapupData()
    {
        return agentMultiWrapupData;
    }

    public Object getResource()
    {
        return resource;
    }

    public boolean getBsetCallData()
    {
        return bSetCallData;
    }
}

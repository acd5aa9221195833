package com.cisco.call;

/**
 * The CallDataParameters defines the various parameters that are used by the
 * default implementation of CallData.
 * <p/>
 * Helpful for allowing a more generic CallData while supporting the
 * functionality that requires these parameters.
 */
public interface CallDataParameters
{
    /**
     * Returns the token separator to separate call var and ecc var names within
     * token array.
     * 
     * @return token separator
     */
    public String getSeparator();
}

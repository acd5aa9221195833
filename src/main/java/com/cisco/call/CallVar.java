package com.cisco.call;

/**
 * A CallVar object holds a call variable's index and value as well as its
 * index in the string token list.
 */
public class CallVar
{
    /**
     * The -1 and null initializers never survive, because the only constructor assigns all three
     * fields.
     */
    protected int index = -1;

    // the value for this variable
    protected String value = null;

    // index of this variable in the string token list
    protected int tokenIndex = -1;

    /**
     * Constructs a CallVar instance with the specified parameters.
     * 
     * @param index
     *            of the call variable
     * @param value
     *            of the call variable
     * @param tokenIndex
     *            of the call variable in the string token list
     */
    public CallVar( int index, String value, int tokenIndex )
    {
        // The index and the token index are separate values. A variable may sit at a different
        // place in the token list than its own index suggests.
        this.index = index;
        this.value = value;
        this.tokenIndex = tokenIndex;
    }

    /**
     * Accesses the index for this call variable.
     * 
     * @return index of the call variable
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * Accesses the value for this call variable.
     * 
     * @return value of the call variable
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Accesses the token index for this call variable.
     * 
     * @return tokenIndex of the call variable in the string token list
     */
    public int getTokenIndex()
    {
        return tokenIndex;
    }

}

/*
 * Holds a named variable's value with two positions, a token index and an array index, set by the
 * single constructor and read back through getters.
 */
package com.cisco.call;

public class EccVar
{
    protected String name = null;
    protected String value = null;
    /**
     * These -1 and null defaults never survive, because the only constructor assigns every field.
     */
    protected int tokenIndex = -1;
    protected int arrayIndex = -1;

    public EccVar( String name, String value, int tokenIndex, int arrayIndex )
    {
        this.name = name;
        this.value = value;
        this.tokenIndex = tokenIndex;
        this.arrayIndex = arrayIndex;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public int getTokenIndex()
    {
        return tokenIndex;
    }

    public int getArrayIndex()
    {
        return arrayIndex;
    }

}

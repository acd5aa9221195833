package com.cisco.call;

import com.cisco.util.system.LoggerUtil;

/**
 * EccCallData represents the value of an ECC variable. It is primarily a CallData 
 * class where the index is set to a predefined value (-999).
 */
public class EccCallData extends CallData implements CallDataConstants
{
	protected String name;

    /**
     * Constructs an EccCallData instance with the specified parameters.
     * 
     * @param name 
     * 		identifies the EccCallData to be created
     *  
     * @param index
     * 		array index of the ECC variable
     *  
     * @param value 
     * 		the original string assigned to the EccCallData name
     */
	protected EccCallData(String name, int index, String value)
	{
		// Both constructors pass EXP_CALLVARIABLE first, so every EccCallData carries that value.
		// Change both together.
		super(EXP_CALLVARIABLE, name, index, value);
		// The field is assigned only after super returns, because the superclass constructor must
		// run first.
		this.name = name;
	}

    /**
     * Constructs an EccCallData instance with the specified parameters.
     * 
     * @param name 
     * 		identifies the EccCallData to be created
     *  
     * @param value 
     * 		the original string assigned to the EccCallData name
     */
	public EccCallData(String name, String value)
	{
		super(EXP_CALLVARIABLE, name, value);
		this.name = name;
	}
	
    /**
     * Accesses the name associated with this EccCallData.
     * 
     * @return name associated with this EccCallData
     */
	public String getName()
	{
		return name;
	}

    /**
     * Returns a string representation of this EccCallData.
     * 
     * @return the EccCallData as a string
     */
    @Override
    public String toString()
    {
        final StringBuffer buf = new StringBuffer();
        String eccValue = "";
        // A missing name or a non-String value leaves eccValue as the empty string.
        Object obj = eccs.get( name );
        if ( obj instanceof String )
            eccValue = (String)obj;
    	// The value is masked before it enters the string, so toString output can be logged
    	// without the raw value.
    	buf.append("name = ").append(name).append(", value = ").append(LoggerUtil.mask(eccValue));
    	return buf.toString();
	}
}

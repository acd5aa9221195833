package com.cisco.call;

import com.cisco.expression.TextExpression;

/**
 * The ECCStep is a call step that gets an extended call context.
 */
public interface ECCStep
{
	
	/**
	 * Returns the extended call context.
	 * 
	 * @return the extended call context.
	 */
	public TextExpression[] getECCExpr();
	
}

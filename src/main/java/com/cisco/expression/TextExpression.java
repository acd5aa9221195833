package com.cisco.expression;

/**
 * A text expression of a call step.
 */
public interface TextExpression
{
}

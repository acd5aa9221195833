package com.cisco.channel;

/**
 * Marker interface of channels that are created while a call runs.
 */
public interface DynamicChannel
{
}

package com.cisco.event;

/**
 * Marker interface of events that are delivered one at a time, in posting order.
 */
public interface SingleThreadModel
{
}

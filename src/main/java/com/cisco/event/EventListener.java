package com.cisco.event;

/**
 * Marker interface of every event listener.
 */
public interface EventListener
{
}

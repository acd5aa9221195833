package com.cisco.log;

/**
 * Log levels, as the int values of the java.util.logging levels they stand for.
 */
public interface LogLevels
{
    /** Debug messages; java.util.logging FINE. */
    public static final int DEBUG = 500;

    /** The finest debug messages; java.util.logging FINEST. */
    public static final int XDEBUG5 = 300;
}
